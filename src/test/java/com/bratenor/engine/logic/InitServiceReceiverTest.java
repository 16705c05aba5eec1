/*
 * Checks the exchange between engine apps on one device. A broadcast carrying another app's
 * WeFiEngineAppInfo is stored in SingleServiceContext's app list, keyed by that app's package
 * name. It is answered with a broadcast addressed to that package that carries this app's own
 * info, marked as a measurer.
 */
package com.bratenor.engine.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiAppMasterType;
import com.bratenor.sdk.common.WeFiEngineAppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InitServiceReceiverTest
{
	@Test
	public void anotherEngineAppsInfoIsKeptAndAnsweredWithOwnInfo()
	{
		Application app = RuntimeEnvironment.getApplication();
		SingleWeFiApp.init(app, new SingleServiceContext());
		// Only the package name of this info is asserted on.
		WeFiEngineAppInfo other = new WeFiEngineAppInfo("com.other.engine", 7, "7.0", "1.0.0", 1000L, null,
				WeFiAppMasterType.UNKNOWN, null, false, false, "http://127.0.0.1", false, false, false);

		// What MultipleInstancesHelper.sendInitServiceIntent sends from the other app.
		app.sendBroadcast(new Intent(MultipleInstancesHelper.INIT_SERVICE_INTENT_ACTION)
				.putExtra(MultipleInstancesHelper.APP_INFO, other)
				.putExtra(MultipleInstancesHelper.NEW_PACKAGE_FIRST_RUN, false));
		// Idling the main looper delivers the broadcast to the receivers.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(SingleServiceContext.getInstance().getAppInfLst().containsKey("com.other.engine"));
		// Index 0 is the broadcast sent above, so the answer is at index 1.
		Intent answer = shadowOf(app).getBroadcastIntents().get(1);
		assertEquals(MultipleInstancesHelper.INIT_SERVICE_INTENT_ACTION, answer.getAction());
		assertEquals("com.other.engine", answer.getPackage());
		// The answer is addressed by package with no component, so it goes to the other app.
		assertNull("not bound to this app's own receiver", answer.getComponent());
		WeFiEngineAppInfo own = answer.getParcelableExtra(MultipleInstancesHelper.APP_INFO);
		assertEquals(app.getPackageName(), own.getPackageName());
		assertTrue(own.isMeasurer());
	}
}
