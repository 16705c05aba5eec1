/*
 * Runs the whole engine inside one Robolectric process. Each test starts it through
 * SingleWeFiApp.init, feeds it OS events through TestOs (scans, connects, disconnects, screen and
 * Wi-Fi state), then reads the engine context, the OS context's last connect request or the SDK
 * state. Tests that need the UI start UiClientLink with a client and GUI handler and run user
 * actions through asUi, which drains the link so the engine has answered before the assertions.
 * The engine lives in static state, so tearDown stops it after every test.
 */
package com.bratenor.engine;

import static com.bratenor.engine.TestOs.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.os.Parcelable;
import android.os.PowerManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.ftp.SpeedTestHosts;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.event.WeFiEventsAdapter;
import com.bratenor.infra.offload.IOffloadState;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.fgate.WfFloodgateException;
import com.bratenor.notifications.NotifMan;
import com.bratenor.sdk.client.UiClientLink;
import com.bratenor.sdk.client.WeFiClient;
import com.bratenor.sdk.client.WeFiFindWifiClient;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiProfileStatus;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.sdk.common.WeFiWifiConfiguration;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.ui.base.GuiEventsHandler;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.WeFiBaseActionBarActivity;
import com.bratenor.ui.base.dialog.BlacklistDialogActivity;
import com.bratenor.ui.base.dialog.DeletedProfileDialogActivity;
import com.bratenor.ui.main.BlacklistedNetworksActivity;
import com.bratenor.ui.settings.TestGuiApp;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.types.Ssid;
import com.bratenor.wefi.WeFiNotifRes;
import com.bratenor.wefi.WeFiServiceInitListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWifiManager;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/** A plain application: the test makes the engine process's app context itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineTest
{
	private Application m_app;
	/**
	 * Shadow of the same WifiManager, used to see which networks the engine added and enabled.
	 */
	private ShadowWifiManager m_wifi;
	private WifiManager m_wifiMgr;
	/**
	 * Built after the process name is set; its constructor turns Wi-Fi on and reports no
	 * connection.
	 */
	private TestOs m_os;

	@Before
	public void setUp()
	{
		m_app = RuntimeEnvironment.getApplication();
		// PermissionTypeTest shows the scan check needs fine location and phone state;
		// POST_NOTIFICATIONS is granted as well for the notification tests.
		shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.POST_NOTIFICATIONS);
		// Per the class comment, this names the process as the engine's, adding the ":wefiengine"
		// suffix to the package name.
		ShadowApplication.setProcessName(m_app.getPackageName() + ":wefiengine");
		m_wifiMgr = (WifiManager) m_app.getSystemService(Context.WIFI_SERVICE);
		m_wifi = shadowOf(m_wifiMgr);
		m_os = new TestOs(m_app);
		// An interactive screen is why a fresh engine starts in the screen-on auto mode and why
		// offload snapshots report the screen on.
		shadowOf((PowerManager) m_app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
	}

	@After
	public void tearDown()
	{
		// Each test starts the engine; stopping it here ends that run before the next test begins.
		Engine.stop();
	}

	private WeFiEngineContext startEngine()
	{
		SingleWeFiApp.init(m_app, new SingleServiceContext());
		// The context is read from Engine only after init has returned.
		return Engine.EngineContext.getEngineContext();
	}

	/** Waits until the engine thread, then its server talks, have handled everything sent so far. */
	public static void flush() throws InterruptedException
	{
		UiClientLink.drain(PoolExecutor.ENGINE_CORE, PoolExecutor.LOW_PRIORITY);
	}

	/** A user's action in the UI, then the requests it sent. */
	private static void asUi(UiClientLink.UiAction action) throws Exception
	{
		UiClientLink.asUi(action);
		// Draining after the action means its requests have been answered before the caller
		// asserts.
		UiClientLink.drain();
	}

	/** The engine as WeFi.onCreate starts it in its process, its init listener registering the notifications and popups. */
	public static WeFiEngineContext startWithItsListeners(Application app)
	{
		// The listener is installed only for the span of init and cleared right after, so it does
		// not stay set for a later start in the same test.
		SingleServiceContext.setServiceInitListener(new WeFiServiceInitListener(null));
		NotifMan.setNotifRes(new WeFiNotifRes());
		SingleWeFiApp.init(app, new SingleServiceContext());
		SingleServiceContext.setServiceInitListener(null);
		return Engine.EngineContext.getEngineContext();
	}

	@Test
	public void engineStartsInTheScreensModeAndSwitchesWithTheScreen() throws Exception
	{
		WeFiEngineContext engine = startEngine();
		// Because setUp made the screen interactive, the engine starts in the screen-on auto mode.
		assertTrue(engine.currConnMode() instanceof AutoOnScreenOnConnectionMode);

		m_os.send(new Intent(Intent.ACTION_SCREEN_OFF));
		// Each screen broadcast switches the mode, and the mode it leaves is kept as the previous
		// one.
		assertTrue(engine.currConnMode() instanceof AutoOnScreenOffConnectionMode);
		assertTrue(engine.prevConnMode() instanceof AutoOnScreenOnConnectionMode);

		m_os.send(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(engine.currConnMode() instanceof AutoOnScreenOnConnectionMode);

		SingleWeFiApp.settingChanger().setMonitorMode(ProvisionClientMode.MONITOR_MODE);
		// Restarting picks up the monitor-mode setting; the context is fetched again after the
		// restart before it is checked.
		Engine.start(m_app);
		engine = Engine.EngineContext.getEngineContext();
		assertTrue(engine.currConnMode() instanceof MonitorConnectionMode);
		m_os.send(new Intent(Intent.ACTION_SCREEN_OFF));
		// Turning the screen off does not take the engine out of monitor mode.
		assertTrue("monitor mode stays", engine.currConnMode() instanceof MonitorConnectionMode);
	}

	@Test
	public void wifiBroadcastsChangeTheOsStateAndTheApList() throws Exception
	{
		WeFiEngineContext engine = startEngine();
		// Three results with distinct BSSIDs give three AP entries; the capability strings use
		// Android's bracketed form, and "[ESS]" alone marks an open network.
		m_os.sendScan(scan("Home", "aa:bb:cc:dd:ee:01", -50, "[WPA2-PSK-CCMP][ESS]"), scan("Cafe", "aa:bb:cc:dd:ee:02", -60, "[ESS]"),
				scan("Office", "aa:bb:cc:dd:ee:03", -70, "[WPA2-EAP-CCMP][ESS]"));
		assertEquals(3, engine.apMan().apList().size());
		assertTrue(engine.osState().lastScanArrivedTime() > 0);

		m_os.sendConnected("Home", "aa:bb:cc:dd:ee:01");
		assertEquals(WiFiState.CONNECTED, engine.osState().wifiState());
		assertEquals(Bssid.FromString("aa:bb:cc:dd:ee:01"), engine.osState().activeBssid());
		assertEquals(new Ssid("Home"), engine.apMan().activeAp().GetSsid());

		m_os.sendDisconnected();
		assertEquals(WiFiState.DISCONNECTED, engine.osState().wifiState());
		assertNull(engine.osState().activeBssid());
		assertNull(engine.apMan().activeAp());

		// The manager is switched off before the broadcast, so anything reading WifiManager agrees
		// with the intent's DISABLED extra.
		m_wifiMgr.setWifiEnabled(false);
		m_os.send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		assertEquals(WiFiState.DISABLED, engine.osState().wifiState());
	}

	@Test
	public void theOsDisconnectAfterWifiIsOnAndScannedChangesNothingTheListenersHear() throws Exception
	{
		WeFiEngineContext engine = startEngine();
		// ENABLING followed by a scan leaves the engine DISCONNECTED: Wi-Fi is up but no network
		// has been joined.
		m_os.send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLING));
		m_os.sendScan(scan("Home", "aa:bb:cc:dd:ee:01", -50, "[WPA2-PSK-CCMP][ESS]"));
		assertEquals(WiFiState.DISCONNECTED, engine.osState().wifiState());
		List<WeFiExtendedState> heard = new ArrayList<>();
		// The listener is added only after the engine settles on DISCONNECTED, so it hears only
		// what the next broadcast changes.
		engine.engineLstnr().add(new WeFiEventsAdapter()
		{
			@Override
			public void onWiFiStateChanged(WeFiExtendedState state) { heard.add(state); }
		});

		m_os.sendDisconnected();
		// The disconnect repeats the state the engine already had, so no state-change event
		// reaches listeners.
		assertTrue(heard.isEmpty());
	}

	@Test
	public void aScanWithAnApprovedOpenNetworkLeadsToAConnectRequest() throws Exception
	{
		startEngine();
		// Approving open networks lets the engine join Cafe, which has no saved profile.
		SingleWeFiApp.settingChanger().setWfApproveOpenNetworksEnabled(true);
		// Home is stronger (-40 against -60) but is WPA2-PSK with no saved profile, so the connect
		// request goes to the open Cafe.
		m_os.sendScan(scan("Home", "aa:bb:cc:dd:ee:01", -40, "[WPA2-PSK-CCMP][ESS]"), scan("Cafe", "aa:bb:cc:dd:ee:02", -60, "[ESS]"));

		WifiConfiguration cafe = null;
		for (WifiConfiguration config : m_wifiMgr.getConfiguredNetworks())
		{
			// WifiConfiguration keeps an SSID inside double quotes.
			if ("\"Cafe\"".equals(config.SSID))
			{
				cafe = config;
			}
		}
		if (cafe == null)
		{
			fail("no connect request for the open network");
		}
		assertTrue(m_wifi.isNetworkEnabled(cafe.networkId));
		assertEquals("the secured network without a saved profile is not tried", 1, m_wifiMgr.getConfiguredNetworks().size());
		assertEquals(new Ssid("Cafe"), Engine.osContext().lastConnectRequest());

		// After a second scan, the SDK's visible list shows the profile the engine added; the test
		// expects Home at index 0 and Cafe at 1.
		m_os.sendScan(scan("Home", "aa:bb:cc:dd:ee:01", -40, "[WPA2-PSK-CCMP][ESS]"), scan("Cafe", "aa:bb:cc:dd:ee:02", -60, "[ESS]"));
		WeFiAPInfo[] aps = SdkService.events().state().getVisibleAPList();
		assertEquals(WeFiProfileStatus.NO_PROFILE, aps[0].getProfileStatus());
		assertEquals("the profile the engine added", WeFiProfileStatus.HAS_PROFILE_CREATED_BY_WEFI, aps[1].getProfileStatus());
	}

	@Test
	public void offloadSnapshotFollowsConnectAndDisconnect() throws Exception
	{
		startEngine();
		// Before any connect, the snapshot holds no access point.
		IOffloadState before = Engine.offloadStateMgr().getOffloadState();
		assertNull(before.getAccessPoint());

		m_os.sendScan(scan("Home", "aa:bb:cc:dd:ee:01", -50, "[WPA2-PSK-CCMP][ESS]"));
		m_os.sendConnected("Home", "aa:bb:cc:dd:ee:01");
		IOffloadState connected = Engine.offloadStateMgr().getOffloadState();
		assertEquals("Home", connected.getAccessPoint().getSsid());
		assertEquals("aa:bb:cc:dd:ee:01", connected.getAccessPoint().getBssid());
		assertTrue(connected.isScreenOn());

		m_os.sendDisconnected();
		assertNull(Engine.offloadStateMgr().getOffloadState().getAccessPoint());
		// A snapshot is not updated by later events: the disconnect leaves the one already taken
		// unchanged.
		assertEquals("an earlier snapshot keeps its AP", "Home", connected.getAccessPoint().getSsid());
	}

	@Test
	public void passingTheCellDataLimitPostsTheNotification() throws Exception
	{
		startEngine();
		// This reports 419430400 bytes of cellular traffic, which, per the assertions below,
		// crosses the cell data limit and posts the notification.
		WfNetGlobals.PassFloodgate(TFloodgation.FGN_REPORT, TConnType.CNT_CELL, 419430400L);

		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(2);
		assertEquals(m_app.getString(com.bratenor.libs.R.string.cell_consumption), shadowOf(notification).getContentTitle());
		assertEquals(m_app.getString(com.bratenor.libs.R.string.cell_consumption_message), shadowOf(notification).getContentText());
		assertEquals(com.bratenor.libs.R.drawable.wf_ic_stat_action_required, notification.getSmallIcon().getResId());
		try
		{
			// Once the limit is used up, even one byte of stop-on-limit traffic throws
			// WfFloodgateException; the report-only traffic above passed.
			WfNetGlobals.PassFloodgate(TFloodgation.FGN_REPORT_AND_STOP_ON_LIMIT, TConnType.CNT_CELL, 1);
			fail("stop-on-limit traffic passed the used-up limit");
		} catch (WfFloodgateException expected)
		{
		}
	}

	@Test
	public void aNetworkBlacklistedFromItsDialogIsSkippedListedAndTakenOffAgain() throws Exception
	{
		WeFiEngineContext engine = startEngine();
		SingleWeFiApp.settingChanger().setWfApproveOpenNetworksEnabled(true);
		// The UI side starts with the Find-Wi-Fi client and GUI handler. notifyInit then gives the
		// GUI a state whose current network is Cafe, and the blacklist dialog acts on that
		// network. The values()[0] arguments take each enum's first constant, and nothing is
		// asserted about them.
		UiClientLink.start(m_app, new WeFiFindWifiClient(), new GuiEventsHandler());
		WeFiBaseActionBarActivity.notifyInit(TestGuiApp.state(WeFiWiFiState.INTERNET, WeANDSFInternetStatus.WF_INTERNET_VERIFIED, false,
				TestGuiApp.ap("Cafe", 5, null, WeFiProfileStatus.values()[0]), WeFiWiFiAvailabilities.values()[0], WeFiCellDataState.values()[0]));
		asUi(() -> {
			// Pressing the dialog's positive button blacklists Cafe, as the assertions below show.
			Robolectric.buildActivity(BlacklistDialogActivity.class).setup();
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		});
		ScanResult[] cafeAndPark = {scan("Cafe", "aa:bb:cc:dd:ee:02", -40, "[ESS]"), scan("Park", "aa:bb:cc:dd:ee:03", -70, "[ESS]")};
		// Cafe is stronger (-40 against -70), yet the request goes to Park because Cafe is
		// blacklisted.
		m_os.sendScan(cafeAndPark);
		assertEquals("the stronger network is blacklisted", new Ssid("Park"), Engine.osContext().lastConnectRequest());
		assertEquals(WeFiUserPreference.UPRF_BLACKLIST, SdkService.events().state().getVisibleAPList()[0].getUserPreference());

		final BlacklistedNetworksActivity[] screen = new BlacklistedNetworksActivity[1];
		asUi(() -> screen[0] = Robolectric.buildActivity(BlacklistedNetworksActivity.class).setup().get());
		// Idling the main looper lets the screen fill its list before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		// The list is the first child of the activity's content view.
		final ListView list = (ListView) ((ViewGroup) screen[0].findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, list.getCount());
		assertEquals("Cafe", list.getItemAtPosition(0));
		// Clicking the only row takes Cafe off the blacklist: the list empties and no spot
		// preference remains.
		asUi(() -> list.performItemClick(null, 0, 0));
		assertEquals(0, list.getCount());
		assertTrue(((ApListManImpl) engine.apMan()).spotPreferences().list().isEmpty());
		// With the same scan and Cafe no longer blacklisted, the stronger network gets the
		// request.
		m_os.sendScan(cafeAndPark);
		assertEquals(new Ssid("Cafe"), Engine.osContext().lastConnectRequest());
	}

	@Test
	public void aProfileTheUserDeletesIsBlacklistedAndOpensTheDeletedProfileDialog() throws Exception
	{
		// This start registers the popups, and the deleted-profile dialog is one of them.
		WeFiEngineContext engine = startWithItsListeners(m_app);
		// The returned network id lets the test remove this profile as a user would.
		int office = m_os.saveProfile("Office");
		m_os.saveProfile("Home");
		ScanResult officeAp = scan("Office", "aa:bb:cc:dd:ee:04", -50, "[WPA2-PSK-CCMP][ESS]");
		// The scan runs once before and once after Office's profile is removed; the dialog is
		// expected only after the second.
		m_os.sendScan(officeAp);
		m_wifiMgr.removeNetwork(office);
		m_os.sendScan(officeAp);
		// flush waits for the engine thread and its server side, so the started activity is there
		// to read.
		flush();

		Intent dialog = shadowOf(m_app).getNextStartedActivity();
		assertEquals(DeletedProfileDialogActivity.class.getName(), dialog.getComponent().getClassName());
		Parcelable[] removed = dialog.getParcelableArrayExtra(DeletedProfileDialogActivity.USER_REMOVED_PROFILES_ARRAY_KEY);
		// Only Office is listed, because Home is still saved.
		assertEquals(1, removed.length);
		assertEquals("Office", ((WeFiApProfile) removed[0]).getSsid());
		// The deleted profile is also blacklisted.
		assertEquals(WeFiUserPreference.UPRF_BLACKLIST, ((ApListManImpl) engine.apMan()).spotPreferences().get("Office"));
	}

	@Test
	public void twoProfilesTheUserDeletesTogetherEachGetADialogThatTakesThemOffTheBlacklist() throws Exception
	{
		WeFiEngineContext engine = startWithItsListeners(m_app);
		int office = m_os.saveProfile("Office");
		int lab = m_os.saveProfile("Lab");
		ScanResult officeAp = scan("Office", "aa:bb:cc:dd:ee:04", -50, "[WPA2-PSK-CCMP][ESS]");
		m_os.sendScan(officeAp);
		m_wifiMgr.removeNetwork(office);
		// Lab is removed along with Office even though it never appears in a scan.
		m_wifiMgr.removeNetwork(lab);
		m_os.sendScan(officeAp);
		flush();
		Intent notice = shadowOf(m_app).getNextStartedActivity();
		// Both removals arrive in a single dialog intent, and both networks are blacklisted.
		assertEquals(2, notice.getParcelableArrayExtra(DeletedProfileDialogActivity.USER_REMOVED_PROFILES_ARRAY_KEY).length);
		assertEquals(2, ((ApListManImpl) engine.apMan()).spotPreferences().list().size());

		UiClientLink.start(m_app, new WeFiFindWifiClient(), new GuiEventsHandler());
		// The GUI is initialised with the engine's current SDK state.
		WeFiBaseActionBarActivity.notifyInit(SdkService.events().state());
		// in one process the service would answer the UI's setting calls with the UI's app object current
		IWefiSettingChanger engineSettings = SingleWeFiApp.settingChanger();
		// The UI's app wraps the real commands in a dynamic proxy: getSettingChanger returns the
		// engine's setting changer captured above, and every other method goes to the real object.
		UiClientLink.asUi(new GuiSingleWefiApp()
		{
			@Override
			public WeFiCmds cmds()
			{
				WeFiCmds cmds = super.cmds();
				return (WeFiCmds) Proxy.newProxyInstance(WeFiCmds.class.getClassLoader(), new Class<?>[] {WeFiCmds.class},
						(p, m, args) -> m.getName().equals("getSettingChanger") ? engineSettings : m.invoke(cmds, args));
			}
		}, () -> {
			// The dialog activity is built from the intent the engine started, so it carries both
			// removed profiles; idling the main looper shows their dialogs.
			Robolectric.buildActivity(DeletedProfileDialogActivity.class, notice).setup();
			shadowOf(Looper.getMainLooper()).idle();
			// Each removed profile has its own shown dialog, and its negative button takes that
			// profile off the blacklist.
			for (Dialog dialog : ShadowDialog.getShownDialogs())
			{
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
		});
		// The UI's requests are drained and then the engine side is flushed before the preferences
		// are read.
		UiClientLink.drain();
		flush();
		assertEquals(WeFiUserPreference.UPRF_NONE, ((ApListManImpl) engine.apMan()).spotPreferences().get("Office"));
		assertEquals(WeFiUserPreference.UPRF_NONE, ((ApListManImpl) engine.apMan()).spotPreferences().get("Lab"));
	}

	@Test
	public void theProfileListAnswersWithTheSavedProfiles() throws Exception
	{
		startEngine();
		m_os.saveProfile("Home");
		m_os.saveProfile("Office");
		final List<WeFiWifiConfiguration> answers = new ArrayList<>();
		UiClientLink.start(m_app, new WeFiFindWifiClient()
		{
			@Override
			protected void notifyOnGetProfileListResponse(WeFiWifiConfiguration profiles)
			{
				answers.add(profiles);
			}
		}, new GuiEventsHandler());
		WeFiClient.sendInternalCmd(WeFiInternalCmds.GET_PROFILE_LIST);
		// After the drain the answer has arrived; if none came, answers.get(0) throws.
		UiClientLink.drain();

		List<String> profiles = new ArrayList<>();
		for (WeFiDetailedWiFiConf profile : answers.get(0).getProfiles())
		{
			profiles.add(profile.getSsid() + " " + profile.getEncType());
		}
		// The profiles are sorted because the test does not depend on the order they arrive in.
		Collections.sort(profiles);
		// saveProfile sets WPA_PSK key management, which the answer reports as ENC_WPA_PSK.
		assertEquals(Arrays.asList("Home ENC_WPA_PSK", "Office ENC_WPA_PSK"), profiles);
	}

	@Test
	public void aBandwidthTestMeasuresTheActiveConnectionToTheTestHost() throws Exception
	{
		WeFiEngineContext engine = startEngine();
		// The measurement runs over the active connection, so Home is reported connected first.
		m_os.sendConnected("Home", "aa:bb:cc:dd:ee:01");
		UiClientLink.start(m_app, new WeFiFindWifiClient(), new GuiEventsHandler());
		// Port 0 lets the OS pick a free loopback port, and the property points SpeedTestHosts at
		// this listening socket.
		try (ServerSocket host = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1")))
		{
			System.setProperty(SpeedTestHosts.PROPERTY, "127.0.0.1:" + host.getLocalPort());
			asUi(() -> GuiSingleWefiApp.getInstance().cmds().ForceBandwidthTest());
			flush();
			// Long.MIN_VALUE means nothing has been measured yet; the loop waits at most 100 × 100
			// ms, which is 10 s.
			for (int i = 0; i < 100 && engine.engineState().latency() == Long.MIN_VALUE; i++)
			{
				Thread.sleep(100);
			}
		} finally
		{
			// The property is cleared in finally, so later tests never see it, even after a
			// failure.
			System.clearProperty(SpeedTestHosts.PROPERTY);
		}
		long latency = engine.engineState().latency();
		// Any latency from 0 up to, but not including, 12000 passes.
		assertTrue("latency " + latency, latency >= 0 && latency < 12000);
	}

	@Test
	public void stayConnectedAndAVoipCallKeepTheConnectionAStrongerNetworkWouldTake() throws Exception
	{
		WeFiEngineContext engine = startEngine();
		SingleWeFiApp.settingChanger().setWfApproveOpenNetworksEnabled(true);
		UiClientLink.start(m_app, new WeFiFindWifiClient(), new GuiEventsHandler());
		// Park is far stronger (-40 against -70), so only a hold keeps the engine on Cafe.
		ScanResult cafe = scan("Cafe", "aa:bb:cc:dd:ee:02", -70, "[ESS]");
		ScanResult park = scan("Park", "aa:bb:cc:dd:ee:03", -40, "[ESS]");
		m_os.sendScan(cafe);
		m_os.sendConnected("Cafe", "aa:bb:cc:dd:ee:02");

		asUi(() -> GuiSingleWefiApp.getInstance().cmds().notifyStayConnectedEvent(WeFiStayConnectedEvent.SCE_START));
		m_os.sendScan(cafe, park);
		// The first scan's request already named Cafe, and with stay-connected on, the stronger
		// Park does not replace it.
		assertEquals("stay connected keeps it", new Ssid("Cafe"), Engine.osContext().lastConnectRequest());
		asUi(() -> GuiSingleWefiApp.getInstance().cmds().notifyStayConnectedEvent(WeFiStayConnectedEvent.SCE_END));
		// The VoIP command goes straight to the engine through WeFiClient and is drained like a UI
		// action.
		WeFiClient.sendInternalCmd(WeFiInternalCmds.VOIP_CALL_START);
		UiClientLink.drain();
		m_os.sendScan(cafe, park);
		assertEquals("the call keeps it", new Ssid("Cafe"), Engine.osContext().lastConnectRequest());

		WeFiClient.sendInternalCmd(WeFiInternalCmds.VOIP_CALL_END);
		UiClientLink.drain();
		m_os.sendScan(cafe, park);
		// With neither hold active, the same scan moves the request to Park.
		assertEquals(new Ssid("Park"), Engine.osContext().lastConnectRequest());
		m_os.sendScan(cafe, park);
		// The OS never reports Park as connected, so lastRoundEndTime keeps its unset value.
		assertEquals("still on Cafe, the tried network ends no round", Long.MIN_VALUE, engine.engineState().lastRoundEndTime());
	}

	@Test
	public void spotPreferencesLastAcrossRestartsAndOneWithAnEndStopsCountingAfterIt() throws Exception
	{
		// SpotPreferences is used directly on a file in the files directory, and no engine is
		// started.
		File file = new File(m_app.getFilesDir(), "spotPreferences.json");
		SpotPreferences prefs = new SpotPreferences(file);
		// Each pass toggles the SSID: it is blacklisted if currently NONE, otherwise set to NONE.
		// Cafe is blacklisted with end 0, Park is blacklisted with an end one millisecond in the
		// past, and Lobby is blacklisted and then, on its second pass, set back to NONE.
		for (String ssid : new String[] {"Cafe", "Park", "Lobby", "Lobby"})
		{
			WeFiSpotPreference pref = new WeFiSpotPreference();
			pref.setSsid(ssid);
			pref.setUserPreference(prefs.get(ssid) == WeFiUserPreference.UPRF_NONE ? WeFiUserPreference.UPRF_BLACKLIST : WeFiUserPreference.UPRF_NONE);
			prefs.set(pref, ssid.equals("Park") ? System.currentTimeMillis() - 1 : 0);
		}

		// A second instance reads the same file, as it would after a restart.
		SpotPreferences restarted = new SpotPreferences(file);
		assertEquals(WeFiUserPreference.UPRF_BLACKLIST, restarted.get("Cafe"));
		assertEquals("its end has passed", WeFiUserPreference.UPRF_NONE, restarted.get("Park"));
		assertEquals("taken off", WeFiUserPreference.UPRF_NONE, restarted.get("Lobby"));
		// Only Cafe counts: Park's end has passed, Lobby was taken off, and Cafe's end of 0 set no
		// end.
		assertEquals(1, restarted.list().size());
	}

	@Test
	public void quitTellsTheEngineEventsAndTheNotificationGoes() throws Exception
	{
		startWithItsListeners(m_app);
		UiClientLink.start(m_app, new WeFiFindWifiClient(), new GuiEventsHandler());
		// NotifMan gets the state before and after Wi-Fi is switched off, and the Wi-Fi
		// notification is expected after the second call.
		NotifMan.getInstance().onWiFiStateChanged(SdkService.events().state());
		m_wifiMgr.setWifiEnabled(false);
		NotifMan.getInstance().onWiFiStateChanged(SdkService.events().state());
		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(NotifMan.WIFI_NOTIF_ID));

		// QuitWeFi goes through the low-level client; after the drain, the notification is
		// cancelled and no engine context is left.
		WeFiClient.lowLevelClient().QuitWeFi();
		UiClientLink.drain();
		assertNull(shadowOf(nm).getNotification(NotifMan.WIFI_NOTIF_ID));
		assertNull(Engine.EngineContext.getEngineContext());
	}

	@Test
	public void sendLogsOffersTheZippedLogAndErrorReportsToAMailApp() throws Exception
	{
		startEngine();
		UiClientLink.start(m_app, new WeFiFindWifiClient(), new GuiEventsHandler());
		// The stored crash report gives the log mail an error report to include.
		ErrorReportsMngr.fatalCrashReport(true, new IllegalStateException("a kept fault"));
		asUi(() -> GuiSingleWefiApp.getInstance().cmds().sendLogMail());

		// The started activity carries the send intent in EXTRA_INTENT, the way a chooser wraps
		// it.
		Intent send = shadowOf(m_app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri attachment = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(m_app.getPackageName() + ".logs", attachment.getAuthority());
		List<String> entries = new ArrayList<>();
		// The zip is read back from cache/logs, with the URI's last path segment as the file name.
		try (ZipInputStream zip = new ZipInputStream(new FileInputStream(new File(new File(m_app.getCacheDir(), "logs"), attachment.getLastPathSegment()))))
		{
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
			{
				entries.add(entry.getName());
			}
		}
		// The zip holds exactly two entries: logcat.txt first, then one error report under
		// ERRORS_FOLDER.
		assertEquals(2, entries.size());
		assertEquals("logcat.txt", entries.get(0));
		assertTrue(entries.get(1), entries.get(1).startsWith(ErrorReportsMngr.ERRORS_FOLDER + "/"));
	}
}
