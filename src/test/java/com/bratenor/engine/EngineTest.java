package com.bratenor.engine;

import static com.bratenor.engine.TestOs.scan;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.offload.IOffloadState;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.fgate.WfFloodgateException;
import com.bratenor.sdk.client.TestLink;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.types.Ssid;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWifiManager;


/** A plain application: the test makes the engine process's app context itself. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EngineTest
{
	private Application m_app;
	private ShadowWifiManager m_wifi;
	private WifiManager m_wifiMgr;
	private TestOs m_os;

	@Before
	public void setUp()
	{
		m_app = RuntimeEnvironment.getApplication();
		shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.POST_NOTIFICATIONS);
		ShadowApplication.setProcessName(m_app.getPackageName() + ":wefiengine");
		m_wifiMgr = (WifiManager) m_app.getSystemService(Context.WIFI_SERVICE);
		m_wifi = shadowOf(m_wifiMgr);
		m_os = new TestOs(m_app);
		shadowOf((PowerManager) m_app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(true);
	}

	@After
	public void tearDown()
	{
		Engine.stop();
	}

	private WeFiEngineContext startEngine()
	{
		SingleWeFiApp.init(m_app, new SingleServiceContext());
		return Engine.EngineContext.getEngineContext();
	}

	/** Waits until the engine thread, then its server talks, have handled everything sent so far. */
	public static void flush() throws InterruptedException
	{
		TestLink.drain(PoolExecutor.ENGINE_CORE, PoolExecutor.LOW_PRIORITY);
	}

	@Test
	public void engineStartsInTheScreensModeAndSwitchesWithTheScreen() throws Exception
	{
		WeFiEngineContext engine = startEngine();
		assertTrue(engine.currConnMode() instanceof AutoOnScreenOnConnectionMode);

		m_os.send(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(engine.currConnMode() instanceof AutoOnScreenOffConnectionMode);
		assertTrue(engine.prevConnMode() instanceof AutoOnScreenOnConnectionMode);

		m_os.send(new Intent(Intent.ACTION_SCREEN_ON));
		assertTrue(engine.currConnMode() instanceof AutoOnScreenOnConnectionMode);

		SingleWeFiApp.settingChanger().setMonitorMode(ProvisionClientMode.MONITOR_MODE);
		Engine.start(m_app);
		engine = Engine.EngineContext.getEngineContext();
		assertTrue(engine.currConnMode() instanceof MonitorConnectionMode);
		m_os.send(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue("monitor mode stays", engine.currConnMode() instanceof MonitorConnectionMode);
	}

	@Test
	public void wifiBroadcastsChangeTheOsStateAndTheApList() throws Exception
	{
		WeFiEngineContext engine = startEngine();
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

		m_wifiMgr.setWifiEnabled(false);
		m_os.send(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		assertEquals(WiFiState.DISABLED, engine.osState().wifiState());
	}

	@Test
	public void aScanWithAnApprovedOpenNetworkLeadsToAConnectRequest() throws Exception
	{
		startEngine();
		SingleWeFiApp.settingChanger().setWfApproveOpenNetworksEnabled(true);
		m_os.sendScan(scan("Home", "aa:bb:cc:dd:ee:01", -40, "[WPA2-PSK-CCMP][ESS]"), scan("Cafe", "aa:bb:cc:dd:ee:02", -60, "[ESS]"));

		WifiConfiguration cafe = null;
		for (WifiConfiguration config : m_wifiMgr.getConfiguredNetworks())
		{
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
	}

	@Test
	public void offloadSnapshotFollowsConnectAndDisconnect() throws Exception
	{
		startEngine();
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
		assertEquals("an earlier snapshot keeps its AP", "Home", connected.getAccessPoint().getSsid());
	}

	@Test
	public void passingTheCellDataLimitPostsTheNotification() throws Exception
	{
		startEngine();
		WfNetGlobals.PassFloodgate(TFloodgation.FGN_REPORT, TConnType.CNT_CELL, 419430400L);

		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(nm).getNotification(2);
		assertEquals(m_app.getString(com.bratenor.libs.R.string.cell_consumption), shadowOf(notification).getContentTitle());
		assertEquals(m_app.getString(com.bratenor.libs.R.string.cell_consumption_message), shadowOf(notification).getContentText());
		assertEquals(com.bratenor.libs.R.drawable.wf_ic_stat_action_required, notification.getSmallIcon().getResId());
		try
		{
			WfNetGlobals.PassFloodgate(TFloodgation.FGN_REPORT_AND_STOP_ON_LIMIT, TConnType.CNT_CELL, 1);
			fail("stop-on-limit traffic passed the used-up limit");
		} catch (WfFloodgateException expected)
		{
		}
	}
}
