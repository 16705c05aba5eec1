/*
 * Drives the app inside Robolectric as its host would, in one of two runs chosen by system
 * properties. run sets up local servers and permissions, opens the first activity, then calls
 * settle repeatedly. settle idles the main looper, lets runServices create, start and bind
 * services, and opens any started activities, following results back to their callers. save draws
 * and writes the final screen. runEngine instead plays the OS toward the engine through deliver,
 * then lists the engine's state, notifications, profiles and alarms. Both end in write, which puts
 * the accumulated m_log ahead of the result.
 */
package com.bratenor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bratenor.engine.ApListManImpl;
import com.bratenor.engine.Engine;
import com.bratenor.engine.EngineTest;
import com.bratenor.engine.HotspotLogin;
import com.bratenor.engine.TestOs;
import com.bratenor.engine.WeFiEngineContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.engine.statistics.TrafficCounterData;
import com.bratenor.ftp.SpeedTestHosts;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.stubs.AppServer;
import com.bratenor.stubs.CaptivePortal;
import com.bratenor.stubs.SpeedTestServer;
import com.bratenor.types.core.AccessPointItf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import srvr.WfServerTalker;

/**
 * The README's start command: runs the app in Robolectric doing only the host's part. The
 * Application comes from the manifest; the launcher activity (or the one -Dstart.activity names)
 * is opened; activities it starts are opened in turn, and the services of this process that the
 * app starts or binds are created, started and connected. The screen reached (a dialog showing
 * over the activity, when there is one) is saved to target/app-screen.png and its visible texts to
 * target/app-screen.txt. With -Dstart.process the run is that process of the app instead (the
 * engine's): the runner plays the OS (its broadcasts, Wi-Fi scan and connection) and writes what
 * the engine did.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppRunner.ProcessStart.class)
public class AppRunner
{
	/** As the OS starts a process: with -Dstart.process, the app runs as that process before its Application's onCreate. */
	@Implements(Instrumentation.class)
	public static class ProcessStart extends ShadowInstrumentation
	{
		@Implementation
		protected void callApplicationOnCreate(Application app)
		{
			// Set here so that the Application's onCreate already sees the process name; the test
			// method runs only after application creation has returned.
			String process = System.getProperty("start.process", "");
			if (!process.isEmpty())
			{
				// Android names a secondary process package:suffix. The running-process list is
				// given that name for this pid, so lookups through ActivityManager agree with
				// Application.getProcessName.
				String name = app.getPackageName() + ":" + process;
				ShadowApplication.setProcessName(name);
				shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(
						Collections.singletonList(new ActivityManager.RunningAppProcessInfo(name, android.os.Process.myPid(), null)));
			}
			// An @Implementation replaces the framework method, so the Application's onCreate runs
			// only because of this call.
			app.onCreate();
		}
	}

	/**
	 * One instance per component, reused by later start commands so that each service is created
	 * once.
	 */
	private final Map<ComponentName, Service> m_services = new HashMap<>();
	/**
	 * Connections already served, so each gets onServiceConnected at most once across repeated
	 * runServices calls.
	 */
	private final List<ServiceConnection> m_connected = new ArrayList<>();
	/**
	 * Printed first by write, with each line prefixed by #.
	 */
	private final List<String> m_log = new ArrayList<>();
	/**
	 * Maps an activity started for a result to the activity that started it; settle uses this to
	 * hand the result back.
	 */
	private final Map<Activity, Activity> m_callers = new HashMap<>();
	/**
	 * Services of other processes, kept so each is logged once and so waiting bindings can be
	 * given up on.
	 */
	private final Set<ComponentName> m_foreign = new HashSet<>();

	@Test
	public void run() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		m_log.add("application: " + app.getClass().getName());
		// Local servers and permissions are set up before any activity or the engine starts, so
		// code that reads these properties at start-up sees them.
		if (Boolean.getBoolean("speedtest.local"))
		{
			// the speed test's servers: the local stand-in, its traffic counted as the mobile interface's
			SpeedTestServer server = new SpeedTestServer(4 << 20);
			System.setProperty(SpeedTestHosts.PROPERTY, server.address());
			TrafficCounterData.setTableFile(server.countInto(new File(app.getCacheDir(), "dev"), "rmnet_data0"));
			m_log.add("speed test server: " + server.address());
		}
		if (Boolean.getBoolean("server.local"))
		{
			// the app's server: the local stand-in with the hotspots and realms of its data file
			AppServer server = new AppServer(new File("stubs/hotspots.json"));
			System.setProperty(WfServerTalker.PROPERTY, server.address());
			m_log.add("app server: " + server.address());
		}
		String portal = System.getProperty("portal.local", "");
		if (!portal.isEmpty())
		{
			// the hotspot's captive portal: the local stand-in, a login for user:password or, with "terms", terms to accept
			String[] login = portal.split(":", 2);
			CaptivePortal captive = login.length == 2 ? new CaptivePortal(login[0], login[1]) : new CaptivePortal(null, null);
			System.setProperty(HotspotLogin.PROPERTY, captive.checkUrl());
			m_log.add("captive portal: " + captive.checkUrl());
		}
		// permissions the user has granted already, as android.permission.* names without the prefix
		for (String permission : System.getProperty("start.granted", "").split(","))
		{
			// Splitting an empty property yields one empty string, hence this check; the same
			// holds for the other list properties below.
			if (!permission.isEmpty())
			{
				shadowOf(app).grantPermissions("android.permission." + permission);
			}
		}
		m_log.add("process: " + Application.getProcessName());
		if (!System.getProperty("start.process", "").isEmpty())
		{
			// The engine run writes its own result, so none of the activity steps below apply.
			runEngine(app);
			return;
		}
		String name = System.getProperty("start.activity", "");
		String uri = System.getProperty("start.uri", "");
		Intent intent;
		// A link takes precedence over start.activity, which takes precedence over the launcher
		// intent.
		if (!uri.isEmpty())
		{
			// a link, as a browser hands it on: the activity whose intent filter takes it
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setPackage(app.getPackageName());
			// If no activity's filter takes the link, resolveActivity returns null and the run
			// ends with an exception here.
			ActivityInfo info = app.getPackageManager().resolveActivity(intent, 0).activityInfo;
			intent.setClassName(app, info.name);
		}
		else if (name.isEmpty())
		{
			intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		}
		else
		{
			intent = new Intent().setClassName(app, name);
		}
		Activity top = settle(app, open(intent));
		// the user's taps, in order: a view's id name, or else a menu item's
		for (String tap : System.getProperty("start.clicks", "").split(","))
		{
			if (tap.isEmpty())
			{
				continue;
			}
			// An unknown name gives id 0, which finds no view, so the tap is tried as a menu item
			// of the top activity.
			int id = app.getResources().getIdentifier(tap, "id", app.getPackageName());
			View view = top.findViewById(id);
			m_log.add("tap: " + tap);
			if (view != null)
			{
				view.performClick();
			}
			else
			{
				shadowOf(top).clickMenuItem(id);
			}
			// Settled after each tap, so any activity the tap starts is on top before the next tap
			// is looked up.
			top = settle(app, top);
		}
		save(top);
	}

	/** Runs what is pending and opens the activities that were started; returns the top one. */
	private Activity settle(Application app, Activity top) throws Exception
	{
		// Bounded at ten rounds so that an activity that keeps starting others cannot loop
		// forever; each round handles one step and then starts over.
		for (int i = 0; i < 10; i++)
		{
			ShadowLooper.idleMainLooper();
			// Services run every round because an activity's onCreate, or a message it handles,
			// may start or bind one.
			runServices(app);
			Activity caller = m_callers.get(top);
			// Checked before new starts so that a finished result activity is left first. Example:
			// A starts B for a result, and one round opens B with A as its caller. When B
			// finishes, a later round delivers B's result to A, and A is top again.
			if (top.isFinishing() && caller != null)
			{
				m_callers.remove(top);
				// back to the activity that asked for this one's result
				shadowOf(caller).receiveResult(top.getIntent(), shadowOf(top).getResultCode(), shadowOf(top).getResultIntent());
				m_log.add("result " + shadowOf(top).getResultCode() + " to: " + caller.getClass().getName());
				top = caller;
				continue;
			}
			ShadowActivity.IntentForResult forResult = shadowOf(top).getNextStartedActivityForResult();
			if (forResult != null)
			{
				// Without also taking it off the plain list, the next round would open the same
				// intent a second time as an ordinary start.
				shadowOf(top).getNextStartedActivity(); // the same start, listed twice
				Activity opened = open(forResult.intent);
				m_callers.put(opened, top);
				top = opened;
				continue;
			}
			Intent next = shadowOf(top).getNextStartedActivity();
			if (next == null)
			{
				// Starts made through the application context, rather than an activity, land here.
				next = shadowOf(app).getNextStartedActivity();
			}
			if (next == null)
			{
				break;
			}
			Activity opened = open(next);
			if (opened != null)
			{
				top = opened;
			}
		}
		// The last opened activity's posted work runs before it is returned, including when all
		// ten rounds are used up.
		ShadowLooper.idleMainLooper();
		return top;
	}

	/** Opens an activity as the system would (create, start, resume, visible). */
	private Activity open(Intent intent) throws Exception
	{
		m_log.add("activity: " + intent);
		@SuppressWarnings("unchecked")
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup() runs create, start, post-create and resume, then makes the window visible, as
		// the system does for a launched activity.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	/** Creates the services the app started or bound, starts them, and connects the bound ones. */
	private void runServices(Application app) throws Exception
	{
		ShadowApplication shadowApp = shadowOf(app);
		ComponentName last = null;
		Intent lastIntent = null;
		Intent intent;
		// Start ids restart at 1 on every call, counting only the commands delivered in this call.
		int startId = 1;
		while ((intent = shadowApp.getNextStartedService()) != null)
		{
			ComponentName cn = intent.getComponent();
			// A service without its own process attribute reports the package name, which is this
			// host's process in the main run.
			String process = app.getPackageManager().getServiceInfo(cn, 0).processName;
			if (!process.equals(Application.getProcessName()))
			{
				// a one-process host cannot run another process's service
				if (m_foreign.add(cn))
				{
					m_log.add("service " + cn.getClassName() + " runs in its own process, " + process + ": not created in this one");
				}
				continue;
			}
			Service service = m_services.get(cn);
			if (service == null)
			{
				try
				{
					@SuppressWarnings("unchecked")
					Class<? extends Service> cls = (Class<? extends Service>) Class.forName(cn.getClassName());
					// Created with the first intent that names it; later intents only reach
					// onStartCommand.
					service = Robolectric.buildService(cls, intent).create().get();
				}
				catch (ClassNotFoundException e)
				{
					throw new IllegalStateException(e);
				}
				m_services.put(cn, service);
				m_log.add("service created: " + cn.getClassName());
			}
			service.onStartCommand(intent, 0, startId++);
			// Only the last service started in this call is remembered for binding.
			last = cn;
			lastIntent = intent;
		}
		for (ServiceConnection connection : shadowApp.getBoundServiceConnections())
		{
			if (m_connected.contains(connection))
			{
				continue;
			}
			// Bindings are paired with the last service started in this call, by order rather than
			// by the binding's intent. If none was started, the binding waits for a later call.
			// The exception is when some service ran in another process: then the binding is
			// marked served without a binder so it is not retried.
			if (last == null)
			{
				if (!m_foreign.isEmpty())
				{
					m_connected.add(connection);
					m_log.add("binding left unconnected: its service runs in another process");
				}
				continue;
			}
			// onBind receives the intent of that last start.
			IBinder binder = m_services.get(last).onBind(lastIntent);
			connection.onServiceConnected(last, binder);
			m_connected.add(connection);
			m_log.add("service bound: " + last.getClassName());
		}
	}

	/**
	 * The engine's process: the OS's broadcasts (-Dstart.broadcast), its saved Wi-Fi profiles
	 * (-Dstart.saved, SSIDs of WPA-PSK networks), its Wi-Fi scan (-Dstart.scan: SSID,BSSID,level,
	 * capabilities for each network, networks split by ';'; reported -Dstart.scans times, once by
	 * default), a saved profile the user deletes after
	 * that scan (-Dstart.deleted, the OS then reports its next scan) and the network it says is
	 * connected (-Dstart.connected, an SSID of the scan); then what the engine did.
	 */
	private void runEngine(Application app) throws Exception
	{
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		Map<String, String> bssids = new HashMap<>();
		List<ScanResult> scan = new ArrayList<>();
		for (String network : System.getProperty("start.scan", "").split(";"))
		{
			if (!network.isEmpty())
			{
				// Split into at most four fields so capabilities may contain commas. For example,
				// Home,00:11:22:33:44:55,-50,[WPA2-PSK][ESS] gives level -50 and capabilities
				// [WPA2-PSK][ESS]. With only three fields the capabilities are [ESS], and fewer
				// than three throw.
				String[] fields = network.split(",", 4);
				ScanResult res = new ScanResult();
				res.SSID = fields[0];
				res.BSSID = fields[1];
				res.level = Integer.parseInt(fields[2]);
				res.capabilities = fields.length > 3 ? fields[3] : "[ESS]";
				scan.add(res);
				// Keyed by SSID, so when two entries share an SSID, the last BSSID is the one used
				// for start.connected.
				bssids.put(res.SSID, res.BSSID);
			}
		}
		// Set before any broadcast, so a receiver that reads the scan results on the first
		// broadcast already gets them.
		shadowOf(wifi).setScanResults(scan);
		for (String saved : System.getProperty("start.saved", "").split(","))
		{
			if (!saved.isEmpty())
			{
				WifiConfiguration profile = new WifiConfiguration();
				// Quoted, as Android stores a profile's SSID; the deletion below compares against
				// the same quoting.
				profile.SSID = "\"" + saved + "\"";
				profile.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
				wifi.addNetwork(profile);
			}
		}
		for (String action : System.getProperty("start.broadcast", "").split(","))
		{
			if (!action.isEmpty())
			{
				deliver(app, new Intent(action));
			}
		}
		// -Dstart.scans: how many times the OS reports the scan
		for (int i = 0; !scan.isEmpty() && i < Integer.getInteger("start.scans", 1); i++)
		{
			deliver(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		}
		String deleted = System.getProperty("start.deleted", "");
		for (WifiConfiguration profile : deleted.isEmpty() ? new ArrayList<WifiConfiguration>() : wifi.getConfiguredNetworks())
		{
			// Every saved profile with that SSID is removed, and each removal is followed by a
			// fresh scan broadcast.
			if (profile.SSID.equals("\"" + deleted + "\""))
			{
				wifi.removeNetwork(profile.networkId);
				m_log.add("saved profile deleted by the user: " + deleted);
				deliver(app, new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
			}
		}
		String ssid = System.getProperty("start.connected", "");
		if (!ssid.isEmpty())
		{
			WifiInfo info = ShadowWifiInfo.newInstance();
			shadowOf(info).setSSID(ssid);
			// Null when the SSID is not in the scan.
			shadowOf(info).setBSSID(bssids.get(ssid));
			shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
			// A fixed address, so the engine sees an IP on the network.
			shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
			shadowOf(wifi).setConnectionInfo(info);
			Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
			intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
					ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
			intent.putExtra(WifiManager.EXTRA_BSSID, bssids.get(ssid));
			// the OS finds the internet on it, unless the network is behind the captive portal stand-in
			ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
			shadowOf(caps).addCapability(System.getProperty("portal.local", "").isEmpty() ? NetworkCapabilities.NET_CAPABILITY_VALIDATED
					: NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL);
			// Capabilities go on the active network before the broadcast, so the engine reads
			// VALIDATED or CAPTIVE_PORTAL when it handles the connection.
			shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
			deliver(app, intent);
		}
		List<String> done = new ArrayList<>();
		WeFiEngineContext engine = Engine.EngineContext.getEngineContext();
		if (engine != null)
		{
			done.add("mode: " + engine.currConnMode().getClass().getSimpleName());
			// the connected network's internet test (and login) runs off the engine's thread
			for (int i = 0; i < 300 && !ssid.isEmpty() && engine.engineState().inetRes() == null; i++)
			{
				Thread.sleep(100);
			}
			// Runs after the internet result, so a notification raised by that result can be
			// tapped.
			tapNotificationButton(app, wifi, scan);
			for (AccessPointItf ap : engine.apMan().apList())
			{
				done.add("access point: " + ap);
			}
			// as the SDK clients (the screens) are told them
			for (WeFiAPInfo ap : SdkService.events().state().getVisibleAPList())
			{
				done.add("access point to clients: " + ap.getSSID() + ", quality " + ap.getWiFiQuality() + ", " + ap.getProfileStatus() + ", "
						+ ap.getAffinity() + ", " + ap.getCategory() + ", captive=" + ap.getIsCaptivePortal() + ", ip " + ap.getApIpAddress()
						+ ", server id " + ap.getWeFiApId() + ", " + ap.getUgmStatus());
			}
			done.add("active network: " + (engine.apMan().activeAp() == null ? "none" : engine.apMan().activeAp()));
			WeFiAPInfo spoc = SdkService.events().state().getWiFiAvailability().RecommendedAccessPoint();
			done.add("recommended (frequently seen): " + (spoc == null ? "none" : spoc.getSSID()));
			done.add("internet: " + engine.engineState().inetRes());
			for (WeFiSpotPreference pref : ((ApListManImpl) engine.apMan()).spotPreferences().list())
			{
				done.add("spot preference: " + pref.getSsid() + " " + pref.getUserPreference());
			}
		}
		// Drains the application's started-activity list, so each entry is reported once.
		for (Intent started = shadowOf(app).getNextStartedActivity(); started != null; started = shadowOf(app).getNextStartedActivity())
		{
			done.add("activity started: " + started);
		}
		for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
		{
			List<CharSequence> buttons = new ArrayList<>();
			// actions is null when a notification has no buttons.
			for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions)
			{
				buttons.add(action.title);
			}
			done.add("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": "
					+ notification.extras.getCharSequence(Notification.EXTRA_TEXT) + (buttons.isEmpty() ? "" : " " + buttons));
		}
		for (WifiConfiguration profile : wifi.getConfiguredNetworks())
		{
			done.add("saved profile: " + profile.SSID + (shadowOf(wifi).isNetworkEnabled(profile.networkId) ? " enabled" : " disabled"));
		}
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
		{
			// Remaining time is measured against the alarm's own clock: RTC types against wall
			// time, the others against elapsed real time. Example: a trigger at 65000 ms elapsed,
			// with 5000 elapsed now, prints in 60 s; the division truncates.
			boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
			long now = wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
			done.add("alarm: type " + alarm.getType() + " in " + (alarm.getTriggerAtMs() - now) / 1000 + " s, every "
					+ alarm.getIntervalMs() / 1000 + " s: " + (alarm.operation == null ? alarm.getTag() : shadowOf(alarm.operation).getSavedIntent()));
		}
		// Written only after every line is gathered, so log entries added while tapping and
		// delivering appear in the header.
		write("engine: " + (engine == null ? "not running" : "running"), done);
	}

	/**
	 * The user taps the button of a notification that -Dstart.button names; the OS then leaves the
	 * connected network if its profile was disabled, and reports its next scan.
	 */
	private void tapNotificationButton(Application app, WifiManager wifi, List<ScanResult> scan) throws Exception
	{
		String button = System.getProperty("start.button", "");
		// When no button is named, no notification is looked at.
		for (Notification n : button.isEmpty() ? new ArrayList<Notification>()
				: shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
		{
			for (Notification.Action action : n.actions == null ? new Notification.Action[0] : n.actions)
			{
				// contentEquals compares the String with the CharSequence title character by
				// character, so a styled title still matches its text.
				if (button.contentEquals(action.title))
				{
					m_log.add("notification button tapped: " + button);
					action.actionIntent.send();
					// The looper and the engine are flushed so that the action's effect on the
					// saved profiles is visible to the check below.
					ShadowLooper.idleMainLooper();
					EngineTest.flush();
					for (WifiConfiguration profile : wifi.getConfiguredNetworks())
					{
						// The OS disconnects and rescans with the same scan list only when the tap
						// disabled the profile of the connected network.
						if (profile.SSID.equals(wifi.getConnectionInfo().getSSID()) && !shadowOf(wifi).isNetworkEnabled(profile.networkId))
						{
							TestOs os = new TestOs(app);
							os.sendDisconnected();
							os.sendScan(scan.toArray(new ScanResult[0]));
							m_log.add("the OS left " + profile.SSID + " and scanned again");
						}
					}
				}
			}
		}
	}

	/** Delivers a broadcast as the OS would, then lets the app and the engine's thread handle it. */
	private void deliver(Application app, Intent intent) throws Exception
	{
		m_log.add("broadcast: " + intent.getAction());
		app.sendBroadcast(intent);
		// Three rounds, because handling the broadcast can post work or start services whose
		// handling posts more; each round drains the main looper, serves services and flushes the
		// engine.
		for (int i = 0; i < 3; i++)
		{
			ShadowLooper.idleMainLooper();
			runServices(app);
			EngineTest.flush();
		}
	}

	private void save(Activity top) throws Exception
	{
		View root = top.getWindow().getDecorView();
		String screen = top.getClass().getName() + (top.isFinishing() ? " (finishing)" : "");
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
		{
			// what the user sees: the dialog over the activity, as wide as the screen under it
			View screenRoot = root;
			root = dialog.getWindow().getDecorView();
			root.measure(View.MeasureSpec.makeMeasureSpec(screenRoot.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(screenRoot.getHeight(), View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
			screen = dialog.getClass().getName() + " over " + screen;
		}
		// An activity that was never laid out has width and height 0; 480 by 800 is used then so
		// the bitmap can still be created.
		int width = root.getWidth() > 0 ? root.getWidth() : 480;
		int height = root.getHeight() > 0 ? root.getHeight() : 800;
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File("target", "app-screen.png")))
		{
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		// Texts are collected from the same root that was drawn, including the dialog when one is
		// shown.
		write("screen: " + screen, texts);
	}

	/** target/app-screen.txt: the runner's log, then what was reached and its lines. */
	private void write(String reached, List<String> lines) throws Exception
	{
		new File("target").mkdirs();
		// Overwrites the file on each call; log lines take a # prefix to set them apart from the
		// lines that follow.
		try (PrintWriter out = new PrintWriter(new File("target", "app-screen.txt"), StandardCharsets.UTF_8.name()))
		{
			for (String line : m_log)
			{
				out.println("# " + line);
			}
			out.println("# " + reached);
			for (String line : lines)
			{
				out.println(line);
			}
		}
	}

	private static void collectTexts(View view, List<String> texts)
	{
		// A view that is not VISIBLE hides its whole subtree, so neither it nor its children are
		// collected.
		if (view.getVisibility() != View.VISIBLE)
		{
			return;
		}
		// Includes subclasses such as Button and EditText; an empty text adds no line.
		if (view instanceof TextView)
		{
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.length() > 0)
			{
				texts.add(text.toString());
			}
		}
		else if (view instanceof WebView)
		{
			String page = shadowOf((WebView) view).getLastLoadedUrl();
			// HTML passed through loadData is preferred over the last loaded URL; either one goes
			// through Html.fromHtml, which leaves a plain URL as text.
			if (shadowOf((WebView) view).getLastLoadData() != null)
			{
				page = shadowOf((WebView) view).getLastLoadData().data;
			}
			if (page != null)
			{
				texts.add(Html.fromHtml(page, Html.FROM_HTML_MODE_COMPACT).toString().trim());
			}
		}
		// Not an else-if, because a WebView is also a ViewGroup, so its children are visited after
		// its page text; the walk is depth first, parent before children.
		if (view instanceof ViewGroup)
		{
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}
}
