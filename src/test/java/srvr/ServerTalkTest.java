/*
 * Runs the engine and the UI in one test process against a local app server loaded from
 * stubs/hotspots.json and, where a test needs it, a captive portal. It checks end to end what
 * reaches the server, the notifications and the screens. setUp points WfServerTalker at the server
 * through a system property, clears the server-talk timestamps, names the process as the engine's
 * and starts the engine with its listeners. It then links a UI client whose overrides record realm
 * lists and internet results, and inits the UI app inside UiClientLink.asUi. Work crosses threads
 * through PoolExecutor queues, so tests drain named queues in a set order before asserting and
 * block on m_internet for internet results. tearDown stops the engine, the server and any portal,
 * and clears both properties.
 */
package srvr;

import static com.bratenor.engine.TestOs.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bratenor.core.CoreFactory;
import com.bratenor.engine.Engine;
import com.bratenor.engine.EngineTest;
import com.bratenor.engine.HotspotLogin;
import com.bratenor.engine.TestOs;
import com.bratenor.engine.WeFiEngineContext;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.file.WfFileFormat;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.infra.event.WeFiEventsAdapter;
import com.bratenor.notifications.NotifMan;
import com.bratenor.sdk.client.UiClientLink;
import com.bratenor.sdk.client.WeFiFindWifiClient;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.NotificationClickedEvent;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiWpaAuthType;
import com.bratenor.stubs.AppServer;
import com.bratenor.stubs.CaptivePortal;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.cptv.WeFiCaptiveBrowserActivity;
import com.bratenor.ui.base.dialog.AcceptTermSaveOpnDialogActivity;
import com.bratenor.ui.base.dialog.SaveCredentialsDialog;
import com.bratenor.ui.base.dialog.SpocPopupWindowActivity;
import com.bratenor.ui.base.dialog.ugm.UgmDialogActivity;
import com.bratenor.ui.findwifi.WeFiFindWifiListFragment;
import com.bratenor.ui.main.homescreen.HomeScreenActivity;
import com.bratenor.ui.main.settings.SendTagActivity;
import com.bratenor.ui.main.settings.SettingsActivity;
import com.bratenor.ui.main.settings.SettingsListItem;
import com.bratenor.util.infra.PoolExecutor;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wefiuilibs.R;

import conf.WfConfig;
import conf.WfConfigKeyItf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The app's server (the stand-in on the data file stubs/hotspots.json) as the running app talks
 * to it: the engine in its process with the SDK service, the UI's client registered behind the
 * licence check, and the UI's screens. Its realms' accounts log in to their captive networks (the
 * captive portal stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerTalkTest
{
	/**
	 * Config path of the minimum time between talks. Tests set it to 0 so that a scan can lead to
	 * a talk at once.
	 */
	private static final String INTERVALS = "/wefi/runtime/traffic_reduction/intervals";
	private Application m_app;
	private AppServer m_server;
	private TestOs m_os;
	private GuiSingleWefiApp m_ui;
	/** The realm lists the UI's client was answered. */
	private final List<String> m_realms = new ArrayList<>();
	/** The last realm list, and the internet test results, the UI's client was told. */
	private List<WeFiOpnRealmInfo> m_realmList;
	/**
	 * Filled on the client's side and polled with a 30 s limit, so a test takes the results in
	 * order and gets null instead of hanging when one never comes.
	 */
	private final BlockingQueue<WeANDSFInternetStatus> m_internet = new LinkedBlockingQueue<>();
	/** The captive portal the connected network is behind, if any. */
	private CaptivePortal m_portal;

	/**
	 * The UI's app. In one process the service would answer the UI's setting calls with the UI's
	 * app object current, so the UI reads the engine's settings itself; its commands go as sent.
	 */
	private static class UiApp extends GuiSingleWefiApp
	{
		/**
		 * Read when the UI app is built, which setUp does after the engine started, so this is the
		 * engine's own changer.
		 */
		private final IWefiSettingChanger m_engineSettings = SingleWeFiApp.settingChanger();

		@Override
		public WeFiCmds cmds()
		{
			final WeFiCmds cmds = super.cmds();
			// getSettingChanger returns the engine's changer, and every other method is passed on
			// to the base commands.
			return (WeFiCmds) Proxy.newProxyInstance(WeFiCmds.class.getClassLoader(), new Class<?>[] {WeFiCmds.class},
					(p, m, args) -> m.getName().equals("getSettingChanger") ? m_engineSettings : m.invoke(cmds, args));
		}
	}

	/**
	 * Opens the key by its absolute config path, writes a 64-bit value and closes the key again.
	 */
	private static void set(String path, String name, long value) throws Exception
	{
		WfConfigKeyItf key = WfConfig.GetInstance().CreateByAbsolutePath(path);
		key.Open();
		key.SetInt64(name, value);
		key.Close();
	}

	@Before
	public void setUp() throws Exception
	{
		m_app = RuntimeEnvironment.getApplication();
		shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		m_server = new AppServer(new File("stubs/hotspots.json"));
		// The engine's talks go to the address held in this property.
		System.setProperty(WfServerTalker.PROPERTY, m_server.address());
		// not registered, no talk yet, none failed, no server delay; five minutes between talks
		CoreFactory.SetRegistered(false);
		for (String name : new String[] {"srvr_wifi_time", "failure_delay_timestamp", "delay"})
		{
			set("/wefi/runtime/server_talk", name, 0);
		}
		set(INTERVALS, "srvr_interval_min_time", 5);
		// The process is named as the engine's before the engine starts.
		ShadowApplication.setProcessName(m_app.getPackageName() + ":wefiengine");
		m_os = new TestOs(m_app);
		EngineTest.startWithItsListeners(m_app);
		// The UI app is made after the engine start, so its settings field gets the engine's
		// changer.
		m_ui = new UiApp();
		UiClientLink.start(m_app, new WeFiFindWifiClient()
		{
			@Override
			protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realms)
			{
				for (WeFiOpnRealmInfo realm : realms)
				{
					m_realms.add(realm.getRealmDisplayName());
				}
				m_realmList = realms;
				super.notifyOnRealmListUpdate(realms);
			}

			@Override
			protected void notifyOnInternetSearchEndedExtended(WeFiSearchEndReason reason, WeFiExtendedState state)
			{
				m_internet.add(state.getInetRes());
				super.notifyOnInternetSearchEndedExtended(reason, state);
			}
		}, m_ui.getGuiEventsHandler());
		// Init runs as the UI, and the drain then runs the low-priority work the link and init
		// queued.
		UiClientLink.asUi(m_ui, () -> SingleWeFiApp.init(m_app, m_ui));
		UiClientLink.drain(PoolExecutor.LOW_PRIORITY);
	}

	@After
	public void tearDown()
	{
		Engine.stop();
		m_server.stop();
		System.clearProperty(WfServerTalker.PROPERTY);
		if (m_portal != null)
		{
			m_portal.stop();
		}
		System.clearProperty(HotspotLogin.PROPERTY);
	}

	/** Settings, "force send data" tapped; returns once the engine has done what it sent. */
	private void forceSendData() throws Exception
	{
		// The force-send-data row is only listed with this preference on.
		m_app.getSharedPreferences("gui_prefs", 0).edit().putBoolean("show_force_send_data", true).commit();
		UiClientLink.asUi(m_ui, () -> {
			SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
			shadowOf(Looper.getMainLooper()).idle();
			ListView list = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
			for (int i = 0; i < list.getAdapter().getCount(); i++)
			{
				// Every row with the matching title is clicked, not only the first.
				if (settings.getString(R.string.forceSendDataMenuStr).equals(((SettingsListItem) list.getAdapter().getItem(i)).title))
				{
					list.performItemClick(null, i, i);
				}
			}
		});
		// The queues are drained in this order, SDK tasks twice, so the command and the work it
		// queues in turn have all run before this returns.
		UiClientLink.drain(PoolExecutor.SDK_TASKS, PoolExecutor.SDK_TASKS, PoolExecutor.ENGINE_CORE, PoolExecutor.LOW_PRIORITY);
	}

	/** What each event of a talk's report says. */
	private static String eventData(JsonObject talk)
	{
		// Collects each report event's eventData text and returns the list's toString; events with
		// data 1 and 2 give [1, 2].
		List<String> data = new ArrayList<>();
		for (JsonElement event : talk.getAsJsonObject("report").getAsJsonArray("eventList"))
		{
			data.add(event.getAsJsonObject().get("eventData").getAsString());
		}
		return data.toString();
	}

	/** A screen the user opens, fed by the engine through the UI's client. */
	private <T extends Activity> T open(Class<T> screen) throws Exception
	{
		final List<T> opened = new ArrayList<>();
		// The list carries the screen out of the lambda that asUi runs.
		UiClientLink.asUi(m_ui, () -> opened.add(Robolectric.buildActivity(screen).setup().get()));
		return opened.get(0);
	}

	/** What the engine sent the UI's client (and what that asked for in turn) has reached the screens. */
	private void uiTakes() throws Exception
	{
		UiClientLink.drain(PoolExecutor.SDK_TASKS, PoolExecutor.ENGINE_CORE, PoolExecutor.SDK_TASKS, PoolExecutor.SDK_TASKS);
		// The empty asUi call comes after the drains, so the UI's pending work is handled before
		// the test reads the screens.
		UiClientLink.asUi(m_ui, () -> {});
	}

	private static String text(Activity screen, int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void aConnectAndADisconnectTheOsReportsReachTheHomeScreenUnasked() throws Exception
	{
		HomeScreenActivity home = open(HomeScreenActivity.class);
		// The network is scanned first, so the engine knows it when the connect is reported.
		m_os.sendScan(scan("Home", "aa:bb:cc:dd:ee:01", -50, "[WPA2-PSK-CCMP][ESS]"));
		m_os.sendConnected("Home", "aa:bb:cc:dd:ee:01");
		uiTakes();
		assertEquals("Home", text(home, R.id.networkNameTextView));
		assertEquals("192.168.1.20", SdkService.events().state().getActiveAP().getApIpAddress());

		m_os.sendDisconnected();
		uiTakes();
		assertEquals(home.getString(R.string.notConnected), text(home, R.id.statusTextView));
	}

	@Test
	public void aNewScanReachesTheScanList() throws Exception
	{
		HomeScreenActivity home = open(HomeScreenActivity.class);
		// The scan list is opened from the menu before the scan, so the scan's update is what
		// fills it.
		UiClientLink.asUi(m_ui, () -> shadowOf(home).clickMenuItem(R.id.scanList));
		m_os.sendScan(scan("Home", "aa:bb:cc:dd:ee:01", -50, "[WPA2-PSK-CCMP][ESS]"), scan("Cafe", "aa:bb:cc:dd:ee:02", -70, "[ESS]"));
		uiTakes();
		ListView list = home.findViewById(R.id.searchResultsListView);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			rows.add(((WeANDSFSearchResponse) list.getAdapter().getItem(i)).getSSID());
		}
		// Rows are sorted because their order on the list is not what is checked.
		Collections.sort(rows);
		assertEquals("[Cafe, Home]", rows.toString());
		List<Integer> quality = new ArrayList<>();
		for (WeFiAPInfo ap : SdkService.events().state().getVisibleAPList())
		{
			quality.add(ap.getWiFiQuality());
		}
		// Qualities follow the engine's visible list: -50 dBm gives 100 and -70 dBm gives 60.
		assertEquals("from the signal level", Arrays.asList(100, 60), quality);
	}

	@Test
	public void aNetworkTheEngineFoundCaptiveShowsThatItNeedsAWebLogin() throws Exception
	{
		// The portal takes an account but none is saved, so the engine finds the network captive.
		assertEquals(WeANDSFInternetStatus.WF_CAPTIVE, connectBehind(new CaptivePortal("ann", "pw1"), "MetroFree", "02:10:00:00:00:04"));
		HomeScreenActivity home = open(HomeScreenActivity.class);
		// Opening the screen starts an internet test of its own, and its result is awaited before
		// the status text is read.
		assertEquals("the screen's own test on resume", WeANDSFInternetStatus.WF_CAPTIVE, m_internet.poll(30, TimeUnit.SECONDS));
		uiTakes();
		assertEquals(home.getString(R.string.webLoginRequired), text(home, R.id.networkStatusTextView));
	}

	@Test
	public void aSentTagIsTheLastTagAndGoesWithTheNextReport() throws Exception
	{
		SendTagActivity screen = open(SendTagActivity.class);
		((EditText) screen.findViewById(R.id.edit_tag)).setText("floor 3");
		// The click runs as the UI, and the plain drain then runs what it queued.
		UiClientLink.asUi(m_ui, () -> screen.findViewById(R.id.send).performClick());
		UiClientLink.drain();
		// A newly opened screen shows the sent tag as the last one.
		assertEquals("floor 3", text(open(SendTagActivity.class), R.id.last_tag));

		// The report count before the talk is the index of the report the forced talk leaves.
		int talks = m_server.reports().size();
		forceSendData();
		JsonArray tags = m_server.reports().get(talks).getAsJsonObject("report").getAsJsonArray("deviceTags");
		assertEquals(1, tags.size());
		assertEquals(1, tags.get(0).getAsJsonObject().get("times").getAsInt());
		assertFalse("sent encrypted", tags.get(0).getAsJsonObject().get("tag").getAsString().contains("floor"));
	}

	@Test
	public void aNetworkTaggedFromTheHomeScreenKeepsItsTagAcrossARestartAndTheServerGetsIt() throws Exception
	{
		ScanResult home = scan("Home", "aa:bb:cc:dd:ee:01", -50, "[WPA2-PSK-CCMP][ESS]");
		m_os.sendScan(home);
		m_os.sendConnected("Home", "aa:bb:cc:dd:ee:01");
		HomeScreenActivity screen = open(HomeScreenActivity.class);
		uiTakes();
		UiClientLink.asUi(m_ui, () -> {
			// Tapping the tag area starts the tagging page for a result. The page is built from
			// that intent, answers with a work tag, and its result is handed back to the home
			// screen.
			screen.findViewById(R.id.tapToTagAreaLayout).performClick();
			Intent tagging = shadowOf(screen).getNextStartedActivityForResult().intent;
			UgmDialogActivity page = Robolectric.buildActivity(UgmDialogActivity.class, tagging).setup().get();
			page.onAction("{\"action\":\"tag\",\"tag\":\"work\"}");
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(screen).receiveResult(tagging, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
		});
		// A dialog stays up until the engine answers; uiTakes brings the answer and the dialog
		// closes.
		assertTrue("waiting for the engine", ShadowDialog.getLatestDialog().isShowing());
		uiTakes();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(R.drawable.ugm_work_small, shadowOf(((ImageView) screen.findViewById(R.id.tagImage)).getDrawable()).getCreatedFromResId());
		assertEquals(screen.getString(R.string.tapToRetag), text(screen, R.id.networkStatusTextView));

		// The engine is started again, and the next scan of the same network carries the workplace
		// affinity, so the tag survived the restart.
		Engine.start(m_app);
		m_os.sendScan(home);
		assertEquals(WeFiApAffinity.APA_WORKPLACE, SdkService.events().state().getVisibleAPList()[0].getAffinity());
		forceSendData();
		List<String> tags = new ArrayList<>();
		for (JsonObject talk : m_server.reports())
		{
			tags.add(talk.getAsJsonObject("ugm").toString());
		}
		// Every report's ugm object is collected, so the tag may come in any of them.
		assertTrue(tags.toString(), tags.contains("{\"Home\":\"APA_WORKPLACE\"}"));
	}

	@Test
	public void theTaggingPopupOpensOnceForTheUsersOwnNetworkWithVerifiedInternet() throws Exception
	{
		set(INTERVALS, "srvr_interval_min_time", 0);
		// A saved profile makes the network the user's own.
		m_os.saveProfile("Lobby");
		ConnectivityManager cm = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities validated = ShadowNetworkCapabilities.newInstance();
		shadowOf(validated).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
		// The OS marks the active network as validated, so the internet test can pass.
		shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), validated);
		m_os.sendScan(scan("Lobby", "02:20:00:00:00:01", -50, "[WPA2-PSK-CCMP][ESS]"));
		// The low-priority work the scan queued runs before the connect.
		UiClientLink.drain(PoolExecutor.LOW_PRIORITY);
		m_os.sendConnected("Lobby", "02:20:00:00:00:01");
		assertEquals(WeANDSFInternetStatus.WF_INTERNET_VERIFIED, m_internet.poll(30, TimeUnit.SECONDS));
		UiClientLink.asUi(m_ui, () -> m_ui.doInternetTest());
		// The connect gives one verified result and the UI's own test gives a second. After the
		// engine core runs, the tagging page is the only activity started.
		assertEquals(WeANDSFInternetStatus.WF_INTERNET_VERIFIED, m_internet.poll(30, TimeUnit.SECONDS));
		UiClientLink.drain(PoolExecutor.ENGINE_CORE);
		assertEquals(Collections.singletonList(UgmDialogActivity.class.getName()), startedActivities());
	}

	/** Mobile data on (the engine reads it when Wi-Fi changes: the user left another network), Wi-Fi not connected: the user's network. */
	private ScanResult aNetworkOfTheUserAroundOnMobileData() throws Exception
	{
		ShadowTelephonyManager tel = shadowOf((TelephonyManager) m_app.getSystemService(Context.TELEPHONY_SERVICE));
		tel.setDataState(TelephonyManager.DATA_CONNECTED);
		tel.setNetworkOperatorName("Telco");
		// Connecting to another network and leaving it is what makes the engine read the mobile
		// data state.
		m_os.sendConnected("Street", "02:30:00:00:00:09");
		m_os.sendDisconnected();
		m_os.saveProfile("Garden");
		// The scan is returned unsent, so the test decides how many times the network is seen.
		return scan("Garden", "02:30:00:00:00:01", -60, "[WPA2-PSK-CCMP][ESS]");
	}

	@Test
	public void aNetworkSeenInEnoughScansIsRecommendedUntilTheUserSaysNo() throws Exception
	{
		ScanResult garden = aNetworkOfTheUserAroundOnMobileData();
		m_os.sendScan(garden);
		m_os.sendScan(garden);
		assertNull("seen twice", SdkService.events().state().getWiFiAvailability().RecommendedAccessPoint());
		// The third scan makes the network recommended and starts the popup.
		m_os.sendScan(garden);
		assertEquals("Garden", SdkService.events().state().getWiFiAvailability().RecommendedAccessPoint().getSSID());
		Intent popup = shadowOf(m_app).getNextStartedActivity();
		assertEquals(SpocPopupWindowActivity.class.getName(), popup.getComponent().getClassName());

		HomeScreenActivity home = open(HomeScreenActivity.class);
		uiTakes();
		// The home screen shows Wi-Fi available on mobile data, with the operator's name.
		assertEquals(home.getString(R.string.cellularWiFiAvialable, "Telco", home.getString(R.string.mobile)), text(home, R.id.cellWifiAvailableTextView));
		// The user answers no in the popup, and after that the same scan recommends nothing.
		UiClientLink.asUi(m_ui, () -> Robolectric.buildActivity(SpocPopupWindowActivity.class, popup).setup().get().spocWindowNoButton(null));
		uiTakes();
		m_os.sendScan(garden);
		assertNull(SdkService.events().state().getWiFiAvailability().RecommendedAccessPoint());
	}

	@Test
	public void withTheSettingOffNoNetworkIsRecommendedAndTheScansCountAcrossARestart() throws Exception
	{
		ScanResult garden = aNetworkOfTheUserAroundOnMobileData();
		// The setting is off before the scans. The engine restarts after two of them, and the
		// third scan still recommends nothing and starts no popup.
		UiClientLink.asUi(m_ui, () -> m_ui.cmds().getSettingChanger().setWfSPOCSettingEnabled(false));
		m_os.sendScan(garden);
		m_os.sendScan(garden);
		Engine.start(m_app);
		m_os.sendScan(garden);
		assertNull(SdkService.events().state().getWiFiAvailability().RecommendedAccessPoint());
		assertNull(shadowOf(m_app).getNextStartedActivity());

		UiClientLink.asUi(m_ui, () -> m_ui.cmds().getSettingChanger().setWfSPOCSettingEnabled(true));
		// Turning the setting back on recommends the network with no new scan, so the three scans
		// were counted across the restart.
		assertEquals("Garden", SdkService.events().state().getWiFiAvailability().RecommendedAccessPoint().getSSID());
	}

	/** The notification of that id the engine posted: title, then text; null for none. */
	private String notification(int id)
	{
		// Looks the notification up by id on the shadow NotificationManager.
		Notification n = shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		return n == null ? null : shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText();
	}

	@Test
	public void anOpenNetworkInAScanIsNotifiedUnderItsSettingsItemAndTheSwitch() throws Exception
	{
		ScanResult cafe = scan("Cafe", "aa:bb:cc:dd:ee:02", -60, "[ESS]");
		m_os.sendScan(cafe);
		// With the setting at its start value, the open network is notified under id 102.
		assertEquals("Open Wi-Fi nearby: Tap to connect", notification(102));

		// After the changer is given 10, the same scan posts nothing under that id.
		UiClientLink.asUi(m_ui, () -> m_ui.cmds().getSettingChanger().setWfShowOpenNetworkNotif(10));
		m_os.sendScan(cafe);
		assertNull(notification(102));
		UiClientLink.asUi(m_ui, () -> {
			// Writing 11 together with the internet notification value 2 also leaves the scan
			// without a notification.
			m_ui.cmds().getSettingChanger().setWfShowOpenNetworkNotif(11);
			m_ui.cmds().getSettingChanger().setCurInetNotif("2");
		});
		m_os.sendScan(cafe);
		assertNull("notifications never", notification(102));
	}

	@Test
	public void aCaptiveNetworkIsNotifiedAndTryNextLeavesItForGood() throws Exception
	{
		// saveProfile returns the network id, which is used below to ask the shadow WifiManager
		// whether the network is still enabled.
		int lounge = m_os.saveProfile("Lounge");
		// This portal takes no account and none is saved, so the connect ends captive.
		assertEquals(WeANDSFInternetStatus.WF_CAPTIVE, connectBehind(new CaptivePortal(null, null), "Lounge", "02:40:00:00:00:01"));
		UiClientLink.drain(PoolExecutor.ENGINE_CORE);
		assertEquals("This network needs a web login: Open the browser to log in", notification(103));
		Notification captive = shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(103);
		// The first action opens the captive browser.
		assertEquals(WeFiCaptiveBrowserActivity.class.getName(), shadowOf(captive.actions[0].actionIntent).getSavedIntent().getComponent().getClassName());

		// Sending the second action makes the engine disable the network, and it is not enabled
		// again when the network is scanned after a disconnect.
		captive.actions[1].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		UiClientLink.drain(PoolExecutor.ENGINE_CORE);
		WifiManager wifi = (WifiManager) m_app.getSystemService(Context.WIFI_SERVICE);
		assertFalse("left", shadowOf(wifi).isNetworkEnabled(lounge));
		m_os.sendDisconnected();
		m_os.sendScan(scan("Lounge", "02:40:00:00:00:01", -55, "[ESS]"));
		assertFalse("not taken back", shadowOf(wifi).isNetworkEnabled(lounge));
	}

	@Test
	public void anOperatorNetworkInTheScanIsNotifiedWithItsRealm() throws Exception
	{
		set(INTERVALS, "srvr_interval_min_time", 0);
		// The first scan's talk brings the network's operator, run by the drain; the second scan
		// then posts the realm's login notification under id 104.
		m_os.sendScan(scan("MetroNet", "02:10:00:00:00:02", -60, "[WPA2-EAP-CCMP][ESS]"));
		UiClientLink.drain(PoolExecutor.LOW_PRIORITY);
		m_os.sendScan(scan("MetroNet", "02:10:00:00:00:02", -60, "[WPA2-EAP-CCMP][ESS]"));
		assertEquals("Log in to Metro Wi-Fi with your account: Tap to enter your user name and password", notification(104));
	}

	@Test
	public void aConnectedNetworkWithoutInternetSaysSoInItsNotification() throws Exception
	{
		m_os.sendScan(scan("Home", "aa:bb:cc:dd:ee:01", -50, "[WPA2-PSK-CCMP][ESS]"));
		m_os.sendConnected("Home", "aa:bb:cc:dd:ee:01");
		// The engine's internet result for this connect is no internet, and that then shows in the
		// Wi-Fi notification.
		assertEquals(WeANDSFInternetStatus.WF_NO_INTERNET, m_internet.poll(30, TimeUnit.SECONDS));
		UiClientLink.drain(PoolExecutor.ENGINE_CORE);
		assertEquals("Connected to Wi-Fi: Home: No internet connection", notification(NotifMan.WIFI_NOTIF_ID));
	}

	@Test
	public void aSearchFromTheListTabListsTheServersHotspotsNearTheLocation() throws Exception
	{
		// The list tab is hosted in a plain FragmentActivity, and the location is set as the UI so
		// the tab's search has a place to start from.
		final WeFiFindWifiListFragment tab = new WeFiFindWifiListFragment();
		UiClientLink.asUi(m_ui, () -> {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
			TestOs.locate(m_app, 32.0853, 34.7818);
		});
		// The SDK task runs the search, then the main looper fills the list.
		UiClientLink.drain(PoolExecutor.SDK_TASKS);
		shadowOf(Looper.getMainLooper()).idle();

		ListView list = tab.getView().findViewById(R.id.searchResultsListView);
		assertEquals("the one 80 km away is left out", 2, list.getAdapter().getCount());
		// Rows come in this order: CityCafe, then MetroNet.
		for (int i = 0; i < 2; i++)
		{
			TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.networkNameTextView);
			assertEquals(i == 0 ? "CityCafe" : "MetroNet", name.getText().toString());
		}
	}

	@Test
	public void aScannedNetworkTheServerKnowsCarriesItsOperatorAndRealm() throws Exception
	{
		set(INTERVALS, "srvr_interval_min_time", 0);
		// Two networks in one scan: the server knows MetroNet and gives it an operator, while Home
		// gets none.
		m_os.sendScan(scan("MetroNet", "02:10:00:00:00:02", -60, "[WPA2-EAP-CCMP][ESS]"), scan("Home", "aa:bb:cc:dd:ee:01", -50, "[WPA2-PSK-CCMP][ESS]"));
		UiClientLink.drain(PoolExecutor.LOW_PRIORITY);

		WeFiEngineContext engine = Engine.EngineContext.getEngineContext();
		Map<String, WeFiOpnInfo> opns = new HashMap<>();
		for (AccessPointItf ap : engine.apMan().apList())
		{
			opns.put(ap.GetSsid().toString(), ap.GetOpnDetails());
		}
		assertNull(opns.get("Home"));
		assertEquals(WeFiWpaAuthType.WPA_AUTH_EAP_TTLS_PAP, opns.get("MetroNet").getWpaAuthType());
		assertEquals("Metro Wi-Fi", engine.cpBridge().getRealmInfo(opns.get("MetroNet").getRealmId()).getRealmDisplayName());

		// Opening the accounts screen makes it ask for the realm list, and the answer reaches
		// m_realms through the client's override.
		UiClientLink.asUi(m_ui, () -> Robolectric.buildActivity(AccountsActivity.class).setup());
		UiClientLink.drain();
		assertEquals("the accounts screen's request answered", "[Metro Wi-Fi, Harbor Hotspots]", m_realms.toString());
	}

	@Test
	public void forceSendDataLeavesAReportOfTheGatheredItemsAndAUxtFile() throws Exception
	{
		// The engine asks for a location and the core queue runs that request before the test OS
		// reports a position.
		SingleServiceContext.getInstance().cmds().requestLocation();
		UiClientLink.drain(PoolExecutor.ENGINE_CORE);
		TestOs.locate(m_app, 32.0853, 34.7818);
		m_os.sendScan(scan("CityCafe", "02:10:00:00:00:01", -55, "[ESS]"));
		m_os.sendConnected("CityCafe", "02:10:00:00:00:01");
		m_os.sendDisconnected();
		// The statistics event is queued before the talk, so it goes in the same report.
		SingleServiceContext.getInstance().cmds().sendStatisticsEvent(new NotificationClickedEvent(WeFiNotifClickType.values()[0], null));
		final List<String> events = new ArrayList<>();
		// The listener records the order of the engine's server-side events during the forced
		// talk.
		Engine.eventsLstnr().add(new WeFiEventsAdapter()
		{
			@Override public void onServerStateChanged(WeFiExtendedState state) { events.add("server state"); }

			@Override public void onBehaviourRequestSent(String requestId, boolean denied) { events.add("report " + requestId); }

			@Override public void onStatisticEventSent(WeFiStatEventsITF event, WeFiExtendedState state) { events.add("statistics event"); }

			@Override public void onUxtFileUploaded(String id) { events.add("UXT file"); }
		});
		int talks = m_server.reports().size();
		forceSendData();

		assertEquals(talks + 1, m_server.reports().size());
		JsonObject report = m_server.reports().get(talks).getAsJsonObject("report");
		assertEquals("CityCafe", report.getAsJsonArray("wifiSessions").get(0).getAsJsonObject().get("ssid").getAsString());
		assertEquals("the scan's access points and the statistics event", "[1, NotificationClickedEvent]", eventData(m_server.reports().get(talks)));
		// The report's request id is the report count after the talk, talks + 1.
		assertEquals("[server state, report " + (talks + 1) + ", statistics event, server state, UXT file]", events.toString());
		assertEquals(1, m_server.uxtFiles().size());
		byte[] pixel = m_server.uxtFiles().values().iterator().next();
		// The 32-bit value at offset 8 of the uploaded file is 32085 for the latitude 32.0853 set
		// above.
		assertEquals("the pixel's latitude index", 32085, WfFileFormat.DeserializeInt32(pixel, 8));
	}

	@Test
	public void whatATalkThatFailedCarriedGoesWithTheNextOne() throws Exception
	{
		set(INTERVALS, "srvr_interval_min_time", 0);
		// The server is stopped before the scan, so that talk fails. A new server is then started
		// and the property set to its address.
		m_server.stop();
		m_os.sendScan(scan("CityCafe", "02:10:00:00:00:01", -55, "[ESS]"));
		UiClientLink.drain(PoolExecutor.LOW_PRIORITY);
		m_server = new AppServer(new File("stubs/hotspots.json"));
		System.setProperty(WfServerTalker.PROPERTY, m_server.address());
		m_os.sendScan(scan("CityCafe", "02:10:00:00:00:01", -55, "[ESS]"), scan("MetroNet", "02:10:00:00:00:02", -60, "[WPA2-EAP-CCMP][ESS]"));
		UiClientLink.drain(PoolExecutor.LOW_PRIORITY);

		// One report arrives, and it carries the failed talk's scan along with its own.
		assertEquals(1, m_server.reports().size());
		assertEquals("both scans", "[1, 2]", eventData(m_server.reports().get(0)));
	}

	@Test
	public void theGateRefusesASecondTalkInsideItsMinimumTime() throws Exception
	{
		int talks = m_server.reports().size();
		// The second forced talk falls within the minimum time set in setUp, so the server gets
		// only one report.
		forceSendData();
		forceSendData();
		assertEquals(talks + 1, m_server.reports().size());
	}

	/**
	 * The network (a captive one the server knows) behind the portal is scanned, its operator comes
	 * with the next talk, and it is connected; returns the internet result the UI's client is told.
	 */
	private WeANDSFInternetStatus connectBehind(CaptivePortal portal, String ssid, String bssid) throws Exception
	{
		// Queued work is run first so it does not mix with the connect.
		UiClientLink.drain();
		m_portal = portal;
		// The engine's captive check goes to the portal's URL given in this property.
		System.setProperty(HotspotLogin.PROPERTY, portal.checkUrl());
		set(INTERVALS, "srvr_interval_min_time", 0);
		// With the minimum time at 0, the scan leads to a talk that fetches the operator, run by
		// the low-priority drain before the connect.
		m_os.sendScan(scan(ssid, bssid, -55, "[ESS]"));
		UiClientLink.drain(PoolExecutor.LOW_PRIORITY);
		m_os.sendConnected(ssid, bssid);
		// Returns null if no result comes within 30 s.
		return m_internet.poll(30, TimeUnit.SECONDS);
	}

	@Test
	public void credentialsSavedInTheAccountDialogReachTheEngineAndComeBackInTheRealmList() throws Exception
	{
		final AccountsActivity[] accounts = new AccountsActivity[1];
		// The array carries the screen out of the lambda.
		UiClientLink.asUi(m_ui, () -> accounts[0] = Robolectric.buildActivity(AccountsActivity.class).setup().get());
		UiClientLink.drain();
		shadowOf(Looper.getMainLooper()).idle();
		UiClientLink.asUi(m_ui, () -> {
			ListView list = (ListView) ((ViewGroup) accounts[0].findViewById(android.R.id.content)).getChildAt(0);
			// The first row opens the account dialog; its user name and password are filled,
			// auto-login clicked and the account saved, which the engine then holds under realm 1.
			list.performItemClick(null, 0, 0);
			Dialog account = ShadowDialog.getLatestDialog();
			((TextView) account.findViewById(R.id.acc_info_user_name)).setText("ann");
			((TextView) account.findViewById(R.id.acc_info_password)).setText("pw1");
			account.findViewById(R.id.acc_info_auto_login).performClick();
			account.findViewById(R.id.acc_info_save_button).performClick();
		});
		UiClientLink.drain();
		assertEquals("ann", Engine.EngineContext.getEngineContext().cpBridge().getRealmInfo(1).getUserName());

		// Opening the screen again asks for the realm list, which now holds the saved account.
		UiClientLink.asUi(m_ui, () -> Robolectric.buildActivity(AccountsActivity.class).setup());
		UiClientLink.drain();
		WeFiOpnRealmInfo metro = m_realmList.get(0);
		assertEquals("Metro Wi-Fi", metro.getRealmDisplayName());
		assertEquals("ann", metro.getUserName());
		assertEquals("pw1", metro.getPassword());
		assertTrue(metro.autoLogin());
		assertFalse("the other realm has no account", m_realmList.get(1).hasCredentials());
	}

	@Test
	public void behindThePortalWithSavedCredentialsTheEngineLogsInAndTheInternetTestPasses() throws Exception
	{
		// The credentials are saved with auto-login on before connecting, so the engine logs in by
		// itself.
		UiClientLink.asUi(m_ui, () -> m_ui.cmds().saveRealmCredentials(1, "ann", "pw1", true));
		assertEquals(WeANDSFInternetStatus.WF_INTERNET_VERIFIED, connectBehind(new CaptivePortal("ann", "pw1"), "MetroFree", "02:10:00:00:00:04"));
	}

	@Test
	public void withAWrongPasswordTheLoginFailsAndTheEngineSaysSo() throws Exception
	{
		// A saved password that the portal does not accept gives the wrong-credentials result.
		UiClientLink.asUi(m_ui, () -> m_ui.cmds().saveRealmCredentials(1, "ann", "old", true));
		assertEquals(WeANDSFInternetStatus.WF_WISPR_WRONG_CREDENTIALS, connectBehind(new CaptivePortal("ann", "pw1"), "MetroFree", "02:10:00:00:00:04"));
	}

	@Test
	public void anAcceptTermsPageIsAcceptedWhenAutoLoginIsOn() throws Exception
	{
		// Auto-login for accept-terms is turned on for realm 2 before connecting to a portal that
		// takes no account.
		UiClientLink.asUi(m_ui, () -> m_ui.cmds().setAcceptTermsAutoLogin(2, true));
		assertEquals(WeANDSFInternetStatus.WF_INTERNET_VERIFIED, connectBehind(new CaptivePortal(null, null), "HarborFree", "02:10:00:00:00:03"));
	}

	@Test
	public void withoutAutoLoginOnlyForceWisprLoginLogsInAndOnlyWithCredentials() throws Exception
	{
		// Without auto-login the connect stays captive. ForceWisprLogin with no saved account
		// gives no-credentials, and after saving with auto-login off it logs in.
		assertEquals(WeANDSFInternetStatus.WF_CAPTIVE, connectBehind(new CaptivePortal("ann", "pw1"), "MetroFree", "02:10:00:00:00:04"));
		UiClientLink.asUi(m_ui, () -> m_ui.cmds().ForceWisprLogin());
		assertEquals(WeANDSFInternetStatus.WF_WISPR_NO_CREDENTIALS, m_internet.poll(30, TimeUnit.SECONDS));
		UiClientLink.asUi(m_ui, () -> {
			m_ui.cmds().saveRealmCredentials(1, "ann", "pw1", false);
			m_ui.cmds().ForceWisprLogin();
		});
		assertEquals(WeANDSFInternetStatus.WF_INTERNET_VERIFIED, m_internet.poll(30, TimeUnit.SECONDS));
	}

	/** The user logs in to the portal by hand, as in the captive browser, then the UI asks for an internet test. */
	private WeANDSFInternetStatus userLogsInByHand(String method, String pathAndForm) throws Exception
	{
		// The portal's check URL with /generate_204 replaced by the given path and form, sent with
		// the given method; the portal must answer 200.
		HttpURLConnection page = (HttpURLConnection) new URL(m_portal.checkUrl().replace("/generate_204", pathAndForm)).openConnection();
		page.setRequestMethod(method);
		assertEquals(200, page.getResponseCode());
		UiClientLink.asUi(m_ui, () -> m_ui.doInternetTest());
		WeANDSFInternetStatus res = m_internet.poll(30, TimeUnit.SECONDS);
		// The core queue runs after the result, so the popups it starts are there when the caller
		// reads them.
		UiClientLink.drain(PoolExecutor.ENGINE_CORE);
		return res;
	}

	private List<String> startedActivities()
	{
		List<String> started = new ArrayList<>();
		// Empties the application's queue of started activities, so a second call returns only
		// what was started since; the tests compare the names with full class names.
		for (Intent intent = shadowOf(m_app).getNextStartedActivity(); intent != null; intent = shadowOf(m_app).getNextStartedActivity())
		{
			started.add(intent.getComponent().getShortClassName());
		}
		return started;
	}

	@Test
	public void thePopupsOfferToKeepWhatTheUserDidByHandForARealmWithoutAnAccount() throws Exception
	{
		assertEquals(WeANDSFInternetStatus.WF_CAPTIVE, connectBehind(new CaptivePortal(null, null), "HarborFree", "02:10:00:00:00:03"));
		// Accepting the terms by hand starts the popup offering to save that acceptance.
		assertEquals(WeANDSFInternetStatus.WF_INTERNET_VERIFIED, userLogsInByHand("GET", "/accept?agree=on"));
		assertTrue(startedActivities().contains(AcceptTermSaveOpnDialogActivity.class.getName()));

		// The first portal is stopped before a second network behind another portal is connected.
		m_portal.stop();
		assertEquals(WeANDSFInternetStatus.WF_CAPTIVE, connectBehind(new CaptivePortal("ann", "pw1"), "MetroFree", "02:10:00:00:00:04"));
		UiClientLink.asUi(m_ui, () -> m_ui.cmds().ForceWisprLogin());
		assertEquals(WeANDSFInternetStatus.WF_WISPR_NO_CREDENTIALS, m_internet.poll(30, TimeUnit.SECONDS));
		// Logging in by hand after the engine found no credentials starts the popup offering to
		// save them.
		assertEquals(WeANDSFInternetStatus.WF_INTERNET_VERIFIED, userLogsInByHand("POST", "/login?user=ann&password=pw1"));
		assertTrue(startedActivities().contains(SaveCredentialsDialog.class.getName()));
	}
}
