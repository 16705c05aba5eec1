/*
 * Checks that NotifMan posts the Wi-Fi-disabled notification when it receives a WeFiExtendedState
 * with Wi-Fi off, and that sending the notification's content intent turns Wi-Fi on, shows the
 * enabled toast and removes the notification. NotifMan's resources are set before the state
 * arrives, and the system Wi-Fi is switched off so the tap has something to change.
 */
package com.bratenor.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcel;

import com.bratenor.dish.R;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.wefi.WeFiNotifRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotifManTest
{
	@Test
	public void wifiOffIsNotifiedAndATapTurnsWifiOn() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		SingleWeFiApp.init(app, new SingleServiceContext());
		NotifMan.setNotifRes(new WeFiNotifRes());
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		// The system radio is off as well, so that enabling it afterwards can be seen.
		wifi.setWifiEnabled(false);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

		// The state as the engine sends it: Wi-Fi state unknown, Wi-Fi off, not connected, the rest unset.
		Parcel parcel = Parcel.obtain();
		// Six ints in the order WeFiExtendedState's CREATOR reads them.
		for (int field : new int[]{-1, 0, 0, -1, -1, -1})
		{
			parcel.writeInt(field);
		}
		parcel.setDataPosition(0);
		NotifMan.getInstance().onWiFiStateChanged(WeFiExtendedState.CREATOR.createFromParcel(parcel));
		// The parcel can be recycled here because the state was already built from it.
		parcel.recycle();

		Notification n = shadowOf(nm).getNotification(NotifMan.WIFI_NOTIF_ID);
		assertEquals(app.getString(R.string.notif_wakeUpWifiIsDisabledNotifTitle), shadowOf(n).getContentTitle());
		assertEquals(app.getString(R.string.notif_wakeUpWifiIsDisabledNotifContent), shadowOf(n).getContentText());
		assertEquals(R.drawable.wf_ic_stat_action_required, n.getSmallIcon().getResId());

		// Sends the notification's PendingIntent as a tap would.
		n.contentIntent.send();
		// Idling the main looper runs what the intent's delivery queued there before the checks
		// that follow.
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(wifi.isWifiEnabled());
		assertEquals(app.getString(R.string.notif_wakeUpWifiIsEnabledToast), ShadowToast.getTextOfLatestToast());
		// The notification is gone once Wi-Fi is back on.
		assertNull(shadowOf(nm).getNotification(NotifMan.WIFI_NOTIF_ID));
	}
}
