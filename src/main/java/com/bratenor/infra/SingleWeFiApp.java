/*
 * Holds the process-wide app object, set by init. init wires the error reports, engine
 * preferences, defaults and OS objects to the application context, then calls the subclass's
 * onInit. Other code reaches the object through getInstance, and the static helpers reach the
 * engine through its cmds setting changer, so they need init to have run. The EULA and privacy
 * answers are static and take any context, so they work before init.
 */
package com.bratenor.infra;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.ext.util.infra.WeFiUtilExt;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.util.infra.log.FlowLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The process's app context: the engine process holds a SingleServiceContext, the UI process a
 * GuiSingleWefiApp. Both give the engine commands through cmds(). It also keeps the EULA and
 * privacy-policy answers, as files in the app's home folder, for both processes.
 */
public abstract class SingleWeFiApp
{
	private static final String EULA_FILE = "eula.txt";
	private static final String PRIVACY_POLICY_FILE = "privacy_policy.txt";

	/**
	 * Volatile, so threads that did not call init still see the instance it published.
	 */
	private static volatile SingleWeFiApp s_instance;

	private Context m_app;

	/**
	 * Makes app the process's instance and starts it; a later call with the same application
	 * context keeps the first instance.
	 */
	public static void init(Context ctx, SingleWeFiApp app)
	{
		Context appCtx = ctx.getApplicationContext();
		synchronized (SingleWeFiApp.class)
		{
			// Only a repeat with the same application context returns early; any other context
			// replaces the instance and runs setup again.
			if (s_instance != null && s_instance.m_app == appCtx)
			{
				return;
			}
			// The context is set before the instance is published, so getInstance never yields an
			// instance without one.
			app.m_app = appCtx;
			s_instance = app;
		}
		// Goes first so faults in the later steps are kept as report files; before it runs,
		// errorReport only logs.
		ErrorReportsMngr.setContext(appCtx);
		EnginePrefs.getInstance().loadPrefs(appCtx);
		WeFiPrefsDefaults.setContext(appCtx);
		OsObjects.init(appCtx);
		// Runs outside the lock, after all setup is done.
		app.onInit();
	}

	public static SingleWeFiApp getInstance()
	{
		return s_instance;
	}

	/** Starts what the process's side of the app runs; called once, from init. */
	protected abstract void onInit();

	public abstract WeFiCmds cmds();

	public static IWefiSettingChanger settingChanger()
	{
		// Needs init to have run, because s_instance is null before.
		return s_instance.cmds().getSettingChanger();
	}

	public Context App()
	{
		return m_app;
	}

	public ConnectivityManager ConnMgr()
	{
		return (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	public File getHomeDir()
	{
		return new File(WeFiUtilExt.getHomeDir(m_app));
	}

	public ProvisionClientMode monitorMode()
	{
		return settingChanger().monitorMode();
	}

	public void setMonitorMode(ProvisionClientMode mode)
	{
		settingChanger().setMonitorMode(mode);
	}

	/** Starts an activity from the app's context; newTask is needed outside an activity. */
	public void startActivity(Intent intent, boolean newTask)
	{
		if (newTask)
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		m_app.startActivity(intent);
	}

	/** The class name of the activity on top of the app's task, or null. */
	public String getCurrentActivity()
	{
		ActivityManager manager = (ActivityManager) m_app.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks only for the top task.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		// No task, or no top activity, gives null.
		ComponentName top = tasks == null || tasks.isEmpty() ? null : tasks.get(0).topActivity;
		return top == null ? null : top.getClassName();
	}

	/** Logs the text and, in diagnostic mode, shows it as a toast (a long one if asked). */
	public static void debugToast(final boolean longToast, Object... parts)
	{
		final StringBuilder text = new StringBuilder();
		for (Object part : parts)
		{
			text.append(part);
		}
		FlowLogger.i("debugToast: ", text);
		final SingleWeFiApp app = s_instance;
		// The diagnostic-mode check goes through settingChanger, so it is made only once an
		// instance exists.
		if (app != null && settingChanger().getDiagnosticMode())
		{
			// Toasts are shown from the main thread; the text is built here and only read there.
			new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(app.m_app, text, longToast ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
		}
	}

	/** Starts the engine's service, in the engine process. */
	public static void startEngineService(boolean autoStartAtBoot, Context ctx, Bundle extras)
	{
		Intent intent = new Intent(ctx, SdkService.class);
		intent.putExtra(SdkService.EXTRA_AUTO_START_AT_BOOT, autoStartAtBoot);
		if (extras != null)
		{
			// Added after the boot flag, so an extras entry under the same key replaces it.
			intent.putExtras(extras);
		}
		ctx.startService(intent);
	}

	public static void stopEngineService(Context ctx)
	{
		ctx.stopService(new Intent(ctx, SdkService.class));
	}

	public static void createEulaFile(Context ctx, boolean approved)
	{
		writeAnswer(ctx, EULA_FILE, approved);
	}

	public static void createPrivacyPolicyFile(Context ctx, boolean approved)
	{
		writeAnswer(ctx, PRIVACY_POLICY_FILE, approved);
	}

	public static boolean isEulaAlreadyApproved(Context ctx)
	{
		// Approved only when both files hold true; a missing file counts as not approved.
		return Boolean.TRUE.equals(readAnswer(ctx, EULA_FILE)) && Boolean.TRUE.equals(readAnswer(ctx, PRIVACY_POLICY_FILE));
	}

	public static boolean isEulaRejected(Context ctx)
	{
		// Rejected only on an explicit false; no file means no answer yet.
		return Boolean.FALSE.equals(readAnswer(ctx, EULA_FILE));
	}

	public static boolean isPrivacyPolicyRejected(Context ctx)
	{
		return Boolean.FALSE.equals(readAnswer(ctx, PRIVACY_POLICY_FILE));
	}

	private static void writeAnswer(Context ctx, String name, boolean approved)
	{
		// Overwrites any earlier answer.
		try (FileOutputStream out = new FileOutputStream(new File(WeFiUtilExt.getHomeDir(ctx), name)))
		{
			out.write(String.valueOf(approved).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e, " writing ", name);
		}
	}

	/** The stored answer, or null when there is none. */
	private static Boolean readAnswer(Context ctx, String name)
	{
		File file = new File(WeFiUtilExt.getHomeDir(ctx), name);
		try
		{
			// Boolean.valueOf accepts true in any case, and any other text, a garbled file
			// included, reads as false. trim drops a trailing newline.
			return file.exists() ? Boolean.valueOf(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim()) : null;
		} catch (Exception e)
		{
			// A read failure is reported and treated as no answer.
			ErrorReportsMngr.errorReport(e, " reading ", name);
			return null;
		}
	}
}
