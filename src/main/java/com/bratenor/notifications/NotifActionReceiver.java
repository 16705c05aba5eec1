/*
 * Broadcast receiver for the tap on the Wi-Fi-off notification. It initialises OsObjects with the
 * context and asks the Wi-Fi command object to enable Wi-Fi. The resource toast is shown only when
 * that call reports success.
 */
package com.bratenor.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;

/**
 * Handles taps on NotifMan's notifications that act in the engine process: "Wi-Fi is off" turns
 * Wi-Fi on, says so and removes the notification.
 */
public class NotifActionReceiver extends BroadcastReceiver
{
	public static final String ACTION_TURN_WIFI_ON = "com.bratenor.notifications.TURN_WIFI_ON";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			if (ACTION_TURN_WIFI_ON.equals(intent.getAction()))
			{
				OsObjects.init(context);
				if (OsObjects.factory().wifiCmds().setWiFiEnabled(true))
				{
					Toast.makeText(context.getApplicationContext(), NotifMan.getNotifRes().wakeUpWifiIsEnabledToast(), Toast.LENGTH_SHORT).show();
				}
				// Cancelled even when enabling failed, so the tap always clears the Wi-Fi
				// notification.
				NotifMan.cancel(context.getApplicationContext());
			}
		} catch (Throwable e)
		{
			// Any throwable, including one from NotifRes being unset, is reported instead of
			// crashing the receiver.
			ErrorReportsMngr.errorReport(e);
		}
	}
}
