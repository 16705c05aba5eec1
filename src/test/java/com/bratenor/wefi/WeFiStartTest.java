/*
 * Checks which side the manifest's Application object starts in each process. runAs makes both
 * ActivityManager and ShadowApplication report the chosen process name, then onCreate is called by
 * hand and the SingleWeFiApp instance it set up is checked. The engine case also searches the
 * Robolectric log for the init listener's message. tearDown stops the engine so it does not run on
 * into the next test.
 */
package com.bratenor.wefi;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;

import com.bratenor.engine.Engine;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.ui.base.GuiSingleWefiApp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

/** The Application from the manifest, started in the UI process and in the engine's process. */
@RunWith(RobolectricTestRunner.class)
public class WeFiStartTest
{
	private final WeFi m_app = (WeFi) RuntimeEnvironment.getApplication();

	@After
	public void tearDown()
	{
		Engine.stop();
	}

	/** Makes this process the one the name says, as the ActivityManager reports it. */
	private void runAs(String processName)
	{
		// Uses this process's pid, so a lookup of the current process finds this entry.
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(processName, android.os.Process.myPid(), null);
		shadowOf((ActivityManager) m_app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
		ShadowApplication.setProcessName(processName);
	}

	@Test
	public void theUiProcessInitsTheUiSideOnceTheEulaIsApproved()
	{
		// Both files are written as approved before onCreate, and the UI case relies on them.
		SingleWeFiApp.createEulaFile(m_app, true);
		SingleWeFiApp.createPrivacyPolicyFile(m_app, true);
		runAs(m_app.getPackageName());
		m_app.onCreate();
		assertTrue(SingleWeFiApp.getInstance() instanceof GuiSingleWefiApp);
	}

	@Test
	public void theEngineProcessStartsTheEngineAndItsInitListener()
	{
		// The engine's process name is the package name, a colon and the service_name string.
		runAs(m_app.getPackageName() + ":" + m_app.getString(com.bratenor.dish.R.string.service_name));
		m_app.onCreate();
		assertTrue(SingleWeFiApp.getInstance() instanceof SingleServiceContext);
		assertTrue(Engine.EngineContext.getEngineContext() != null);
		boolean listenerRan = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
		{
			// The |= keeps an earlier match, so one log line starting with the listener's tag is
			// enough.
			listenerRan |= item.msg.startsWith("WeFiServiceInitListener.onInitFinished");
		}
		assertTrue(listenerRan);
	}
}
