package com.bratenor.notifications;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.event.WeFiEventsAdapter;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * Engine-event listener (engine process) that shows the Wi-Fi notification: "Wi-Fi is off" with a
 * tap that turns it on, or "connected to" the active network (when that setting is on) with a tap
 * that opens the app. Texts and icons come from the app's WeFiNotifResItf.
 */
public class NotifMan extends WeFiEventsAdapter
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

	public static final String CHANNEL_ID = "wefi";
	public static final int WIFI_NOTIF_ID = 101;

	private static final NotifMan s_inst = new NotifMan();
	private static volatile WeFiNotifResItf s_res;

	private String m_appName = "WeFi";
	/** The Wi-Fi state last notified about, so each change is notified once. */
	private WifiNotif m_shown = WifiNotif.NONE;

	private enum WifiNotif { NONE, WIFI_OFF, CONNECTED }

	public static void setNotifRes(WeFiNotifResItf res)
	{
		s_res = res;
	}

	public static WeFiNotifResItf getNotifRes()
	{
		return s_res;
	}

	public static NotifMan getInstance()
	{
		return s_inst;
	}

	public void setAppName(String appName)
	{
		m_appName = appName;
	}

	@Override
	public synchronized void onWiFiStateChanged(WeFiExtendedState state)
	{
		Context ctx = SingleWeFiApp.getInstance().App();
		WifiNotif next = !state.isWiFiOn() ? WifiNotif.WIFI_OFF
				: state.isWiFiConnected() && isOn(SingleWeFiApp.settingChanger().getWfShowConnectedWiFiNotif()) ? WifiNotif.CONNECTED
				: WifiNotif.NONE;
		if (next == m_shown)
		{
			return;
		}
		m_shown = next;
		LOG.i("NotifMan.onWiFiStateChanged - ", next);
		if (next == WifiNotif.WIFI_OFF)
		{
			Intent turnOn = new Intent(ctx, NotifActionReceiver.class).setAction(NotifActionReceiver.ACTION_TURN_WIFI_ON);
			show(ctx, s_res.icStatActionRequired(), ctx.getString(s_res.wakeUpWifiIsDisabledNotifTitle()),
					ctx.getString(s_res.wakeUpWifiIsDisabledNotifContent()),
					PendingIntent.getBroadcast(ctx, 0, turnOn, PendingIntent.FLAG_IMMUTABLE));
		}
		else if (next == WifiNotif.CONNECTED)
		{
			WeFiAPInfo ap = state.getActiveAP();
			String ssid = ap != null && ap.getSSID() != null ? ap.getSSID() : ctx.getString(s_res.unknownSsid());
			Intent open = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
			show(ctx, s_res.icStatNotifyConnected(), ctx.getString(s_res.connectedToWifi()), ssid,
					open == null ? null : PendingIntent.getActivity(ctx, 0, open, PendingIntent.FLAG_IMMUTABLE));
		}
		else
		{
			cancel(ctx);
		}
	}

	@Override
	public synchronized void onQuit(WeFiExtendedState state)
	{
		m_shown = WifiNotif.NONE;
		cancel(SingleWeFiApp.getInstance().App());
	}

	/** Notification settings end in 1 when on (11 on, 10 off). */
	private static boolean isOn(int notifSetting)
	{
		return notifSetting % 10 == 1;
	}

	private void show(Context ctx, int icon, String title, String text, PendingIntent tap)
	{
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, m_appName, NotificationManager.IMPORTANCE_DEFAULT));
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, CHANNEL_ID)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(tap);
		nm.notify(WIFI_NOTIF_ID, builder.build());
	}

	static void cancel(Context ctx)
	{
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(WIFI_NOTIF_ID);
	}

	// Events without a notification.
}
