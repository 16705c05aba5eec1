/*
 * Event adapter whose single instance rebuilds all five notifications on every Wi-Fi state, scan
 * and internet-result event. update decides for each Kind whether a builder or null applies. post
 * compares the resulting title and text with what that kind last showed, so only real changes
 * reach NotificationManager. setNotifRes must run before the first event, because the builders
 * read the resources without a null check. update and onQuit are synchronized on the instance, and
 * that lock guards m_shown.
 */
package com.bratenor.notifications;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.event.WeFiEventsAdapter;
import com.bratenor.receivers.WifiSkipReceiver;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.cptv.WeFiCaptiveBrowserActivity;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.wefi.utils.WifiMask;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

/**
 * Engine-event listener (engine process) that shows the notifications, each under the
 * notifications switch and its own settings item, and each cleared when its state ends: the Wi-Fi
 * one ("Wi-Fi is off" with a tap that turns it on, or "connected to" the active network with its
 * internet test's failure, with a tap that opens the app), an open network in the scan while not
 * connected, a captive portal on the connected network (buttons: open the captive browser, skip
 * this Wi-Fi), an operator network whose realm the server gave, and the recommended frequently
 * seen network. Texts and icons come from the app's WeFiNotifResItf.
 */
public class NotifMan extends WeFiEventsAdapter
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

	/**
	 * The one channel for every notification here; on API O and later it is created right before
	 * each notify.
	 */
	public static final String CHANNEL_ID = "wefi";
	/**
	 * NotifActionReceiver cancels through this id, so it must stay equal to Kind.WIFI's id.
	 */
	public static final int WIFI_NOTIF_ID = 101;

	/**
	 * Every event reaches this one instance, whose lock guards m_shown.
	 */
	private static final NotifMan s_inst = new NotifMan();
	/**
	 * Volatile so a value set on one thread is seen by the event thread. It is null until
	 * setNotifRes runs.
	 */
	private static volatile WeFiNotifResItf s_res;

	/**
	 * Becomes the channel's user-visible name when a notification is posted.
	 */
	private String m_appName = "WeFi";
	/** What each kind of notification shows now (title and text), so each change is notified once. */
	private final Map<Kind, String> m_shown = new EnumMap<>(Kind.class);

	/** The kinds of notification, each with its own id. */
	private enum Kind
	{
		/**
		 * Distinct ids let each kind replace or cancel only its own notification. CAPTIVE and OPN
		 * also reuse their ids as pending-intent request codes.
		 */
		WIFI(WIFI_NOTIF_ID), OPEN(102), CAPTIVE(103), OPN(104), SPOC(105);

		final int id;

		Kind(int id)
		{
			this.id = id;
		}
	}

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
	public void onWiFiStateChanged(WeFiExtendedState state)
	{
		// All three events run the same full recomputation, so a change for any kind is picked up
		// whichever event brings it.
		update(state);
	}

	@Override
	public void onScanReceived(WeFiExtendedState state)
	{
		update(state);
	}

	@Override
	public void onInternetResult(WeFiExtendedState state)
	{
		update(state);
	}

	private synchronized void update(WeFiExtendedState state)
	{
		// Both the context and the settings come from the shared app object on every call.
		Context ctx = SingleWeFiApp.getInstance().App();
		IWefiSettingChanger settings = SingleWeFiApp.settingChanger();
		// "2" is the switch's "never"
		boolean on = !"2".equals(settings.getCurInetNotif());
		// Requiring an active AP means connectedTo and captive can dereference getActiveAP without
		// a null check.
		boolean connected = state.isWiFiConnected() && state.getActiveAP() != null;
		// With the switch off, the WIFI notification is cancelled. With the radio off, the turn-on
		// prompt shows whatever the connected setting says. With the radio on, connectedTo shows
		// only while connected and its own setting is on.
		post(ctx, Kind.WIFI, !on ? null : !state.isWiFiOn() ? wifiOff(ctx)
				: connected && isOn(settings.getWfShowConnectedWiFiNotif()) ? connectedTo(ctx, state) : null);
		// OPEN shows only while not connected and when a qualifying open network is visible; the
		// tap opens the app.
		post(ctx, Kind.OPEN, on && !connected && isOn(settings.getWfShowOpenNetworkNotif()) && hasOpenNetwork(ctx, state)
				? builder(ctx, s_res.icStatActionRecommended(), ctx.getString(s_res.openWiFiNotifTitle()), ctx.getString(s_res.openWiFiNotifContent()),
						openApp(ctx)) : null);
		// CAPTIVE is decided by captive itself, which returns null unless the active network is a
		// portal without internet.
		post(ctx, Kind.CAPTIVE, on && connected && isOn(settings.getWfShowCaptiveNetworkNotif()) ? captive(ctx, state) : null);
		// OPN shows whether connected or not, and captures the first visible operator network that
		// has realm info.
		post(ctx, Kind.OPN, on && isOn(settings.getWfShowOpnNetworkNotif()) ? operatorNetwork(ctx, state) : null);
		// A SPOC candidate exists only when the availability summary names SPOC as its most
		// important finding.
		WeFiAPInfo spoc = state.getWiFiAvailability() == null || state.getWiFiAvailability().MostImportant() != WeFiWiFiAvailabilities.SPOC ? null
				: state.getWiFiAvailability().RecommendedAccessPoint();
		// SPOC is gated by its own enabled flag rather than by isOn. It shows the recommended
		// network's SSID as its text.
		post(ctx, Kind.SPOC, on && settings.getWfSPOCSettingEnabled() && spoc != null
				? builder(ctx, s_res.icStatActionRecommended(), ctx.getString(s_res.spocNotifTitle()), spoc.getSSID(), openApp(ctx)) : null);
	}

	private NotificationCompat.Builder wifiOff(Context ctx)
	{
		// An explicit intent to this app's receiver, which enables Wi-Fi and cancels this
		// notification.
		Intent turnOn = new Intent(ctx, NotifActionReceiver.class).setAction(NotifActionReceiver.ACTION_TURN_WIFI_ON);
		return builder(ctx, s_res.icStatActionRequired(), ctx.getString(s_res.wakeUpWifiIsDisabledNotifTitle()),
				ctx.getString(s_res.wakeUpWifiIsDisabledNotifContent()), PendingIntent.getBroadcast(ctx, 0, turnOn, PendingIntent.FLAG_IMMUTABLE));
	}

	/** The active network, and while its internet is being checked or was not found, that too. */
	private NotificationCompat.Builder connectedTo(Context ctx, WeFiExtendedState state)
	{
		WeFiAPInfo ap = state.getActiveAP();
		// An AP without an SSID shows the resource's unknown-network text.
		String text = ap.getSSID() != null ? ap.getSSID() : ctx.getString(s_res.unknownSsid());
		// In FOREIGN mode the manual-connection texts are used for a missing internet; any other
		// mode gets the default text.
		boolean foreign = state.getConnectionMode() == WeFiConnectionModeType.FOREIGN;
		if (state.getWiFiState() == WeFiWiFiState.CHECKING_INTERNET)
		{
			text += ": " + ctx.getString(s_res.checkingInternetOnWifi());
		}
		else if (state.getWiFiState() == WeFiWiFiState.NO_INTERNET)
		{
			// For example, a captive portal joined in FOREIGN mode shows the SSID, a colon and
			// manuallyCaptiveConnectedNoInternet. Outside FOREIGN mode the captive flag is not
			// consulted.
			text += ": " + ctx.getString(!foreign ? s_res.defaultWeFiNoInternetNotifContent()
					: ap.getIsCaptivePortal() ? s_res.manuallyCaptiveConnectedNoInternet() : s_res.manualConnectedNoInternetContent());
		}
		return builder(ctx, s_res.icStatNotifyConnected(), ctx.getString(s_res.connectedToWifi()), text, openApp(ctx));
	}

	/** An open network in the scan that is not blacklisted, skipped or an operator's. */
	private static boolean hasOpenNetwork(Context ctx, WeFiExtendedState state)
	{
		// The skip list is read from WifiMask on every event; an SSID in it disqualifies that
		// network.
		Set<String> skipped = WifiMask.getWifiMaskToSkip(ctx);
		for (WeFiAPInfo ap : state.getVisibleAPList())
		{
			// An AP matches only when its encryption string equals ENC_NONE's enum name and it is
			// neither user-blacklisted nor an operator network.
			if (TEncMode.ENC_NONE.name().equals(ap.getEncType()) && ap.getUserPreference() != WeFiUserPreference.UPRF_BLACKLIST && !ap.getIsOpn()
					&& !skipped.contains(ap.getSSID()))
			{
				// Stops at the first match, since the notification text does not name the network.
				return true;
			}
		}
		return false;
	}

	/**
	 * The connected network the engine found captive, while its internet is not there: a web login,
	 * the realm's user name and password, or a wrong one; open the captive browser or try the next.
	 */
	private NotificationCompat.Builder captive(Context ctx, WeFiExtendedState state)
	{
		WeFiAPInfo ap = state.getActiveAP();
		// Reached only while connected, so ap is non-null here. Portals whose internet works or is
		// still being checked get no notification.
		if (!ap.getIsCaptivePortal() || state.getWiFiState() != WeFiWiFiState.NO_INTERNET)
		{
			return null;
		}
		// Text priority: wrong credentials first, then missing credentials, then the
		// terms-approval flag, which chooses between the two browser texts.
		int text = state.getInetRes() == WeANDSFInternetStatus.WF_WISPR_WRONG_CREDENTIALS ? s_res.wrongUsernamePassword()
				: state.getInetRes() == WeANDSFInternetStatus.WF_WISPR_NO_CREDENTIALS ? s_res.usernamePasswordRequired()
				: state.getUserApprovalForAcceptTerms() ? s_res.connect2cpNotifContent() : s_res.cpOpenBrowserContent();
		// One pending intent serves both the tap and the open-browser button, with the kind's id
		// as its request code.
		PendingIntent browser = PendingIntent.getActivity(ctx, Kind.CAPTIVE.id,
				new Intent(ctx, WeFiCaptiveBrowserActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE);
		// setPackage keeps this broadcast inside the app; the intent carries the SSID to skip.
		Intent skip = new Intent(WifiSkipReceiver.ACTION).setPackage(ctx.getPackageName()).putExtra(WifiSkipReceiver.EXTRA_SSID, ap.getSSID());
		// FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
		// request code, so the try-next button always carries the current SSID.
		return builder(ctx, s_res.icStatActionRequired(), ctx.getString(s_res.cpManualConnect()), ctx.getString(text), browser)
				.addAction(0, ctx.getString(s_res.openBrowserButtonString()), browser)
				.addAction(0, ctx.getString(s_res.tryNextButtonString()),
						PendingIntent.getBroadcast(ctx, Kind.CAPTIVE.id, skip, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));
	}

	/** An operator network in the scan whose realm the server gave: log in to it with the user's account. */
	private NotificationCompat.Builder operatorNetwork(Context ctx, WeFiExtendedState state)
	{
		for (WeFiAPInfo ap : state.getVisibleAPList())
		{
			// Only the first operator network with realm info is used while it stays in the scan.
			if (ap.getIsOpn() && ap.getOpnInfo().getRealmInfo() != null)
			{
				// The title is the start text, then the realm's display name, then the end text.
				String title = ctx.getString(s_res.wisprOpnNotifTitleStart()) + ap.getOpnInfo().getRealmInfo().getRealmDisplayName()
						+ ctx.getString(s_res.wisprOpnNotifTitleEnd());
				return builder(ctx, s_res.icStatActionRecommended(), title, ctx.getString(s_res.wisprOpnNotifContent()),
						PendingIntent.getActivity(ctx, Kind.OPN.id, new Intent(ctx, AccountsActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
								PendingIntent.FLAG_IMMUTABLE));
			}
		}
		return null;
	}

	private static PendingIntent openApp(Context ctx)
	{
		// Without a launch intent the tap is null, so tapping the notification opens nothing.
		Intent open = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
		return open == null ? null : PendingIntent.getActivity(ctx, 0, open, PendingIntent.FLAG_IMMUTABLE);
	}

	@Override
	public synchronized void onQuit(WeFiExtendedState state)
	{
		// Posting null for every kind cancels only the kinds recorded as shown and clears their
		// entries, so a later event posts afresh.
		Context ctx = SingleWeFiApp.getInstance().App();
		for (Kind kind : Kind.values())
		{
			post(ctx, kind, null);
		}
	}

	/** Notification settings end in 1 when on (11 on, 10 off). */
	private static boolean isOn(int notifSetting)
	{
		// Only the last decimal digit counts: 11 and 21 are on, 10 and 0 are off, and -11 gives
		// -1, which counts as off.
		return notifSetting % 10 == 1;
	}

	private NotificationCompat.Builder builder(Context ctx, int icon, String title, String text, PendingIntent tap)
	{
		// Auto-cancel removes the notification on tap, but m_shown still holds its content, so the
		// same content is not reposted until it changes.
		return new NotificationCompat.Builder(ctx, CHANNEL_ID)
				.setSmallIcon(icon)
				.setContentTitle(title)
				.setContentText(text)
				.setAutoCancel(true)
				.setContentIntent(tap);
	}

	/** Shows the kind's notification when it changed, or cancels it (null). */
	private void post(Context ctx, Kind kind, NotificationCompat.Builder notif)
	{
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = notif == null ? null : notif.build();
		// The comparison key is the title, a newline and the text. Icons, taps and buttons are not
		// compared, so a change only in those is not reposted.
		String shown = n == null ? null : n.extras.getCharSequence(Notification.EXTRA_TITLE) + "\n" + n.extras.getCharSequence(Notification.EXTRA_TEXT);
		// Null matches null, so a kind that is already cancelled is not cancelled again.
		if (shown == null ? m_shown.get(kind) == null : shown.equals(m_shown.get(kind)))
		{
			return;
		}
		// Recorded before the post, so a notify that throws is not retried for the same content.
		m_shown.put(kind, shown);
		LOG.i("NotifMan ", kind, ": ", shown);
		if (notif == null)
		{
			nm.cancel(kind.id);
			return;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Creating an existing channel again is allowed, so this runs before every notify on
			// API O and later.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, m_appName, NotificationManager.IMPORTANCE_DEFAULT));
		}
		// Posting under the kind's id replaces that kind's previous notification.
		nm.notify(kind.id, n);
	}

	/**
	 * Takes no lock and leaves m_shown unchanged, so the next update will not repost identical
	 * Wi-Fi content.
	 */
	static void cancel(Context ctx)
	{
		((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(WIFI_NOTIF_ID);
	}

	// Events without a notification.
}
