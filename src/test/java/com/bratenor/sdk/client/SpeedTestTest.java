package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkCallbackProxy;
import com.bratenor.engine.sdk.SdkCertificateInfo;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.engine.statistics.TrafficCounterData;
import com.bratenor.ftp.SpeedTestHosts;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.stubs.SpeedTestServer;
import com.bratenor.ui.base.GuiSingleWefiApp;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The speed test the UI asks for (GET_SPEED_TEST) runs in the engine against the local stand-in
 * server, and its progress and result come back to the UI's client.
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest
{
	private static final int DOWNLOAD = 4 << 20;
	private final BlockingQueue<SpeedTestData> m_results = new LinkedBlockingQueue<>();
	private Application m_app;
	private SpeedTestServer m_server;

	@Before
	public void setUp() throws Exception
	{
		m_app = RuntimeEnvironment.getApplication();
		shadowOf(m_app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.PASSIVE_PROVIDER);
		here.setLatitude(32.1);
		here.setLongitude(34.8);
		shadowOf((LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
		// on mobile data: the Wi-Fi network Robolectric also lists goes
		ConnectivityManager cm = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (Network network : cm.getAllNetworks())
		{
			if (cm.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
			{
				shadowOf(cm).removeNetwork(network);
			}
		}
		m_server = new SpeedTestServer(DOWNLOAD);
		System.setProperty(SpeedTestHosts.PROPERTY, m_server.address());
		TrafficCounterData.setTableFile(m_server.countInto(new File(m_app.getCacheDir(), "dev"), "rmnet_data0"));

		SingleWeFiApp.init(m_app, new SingleServiceContext());
		SdkService svc = Robolectric.buildService(SdkService.class).create().get();
		Intent intent = new Intent(m_app, SdkService.class);
		shadowOf(m_app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(m_app, SdkService.class), svc.onBind(intent));
		SdkService.events().sdkClnts().all().clear();
		// the client's init (its key is refused), then what initAction does for a valid key
		IWeFiLowLevelObserver observer = (IWeFiLowLevelObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IWeFiLowLevelObserver.class}, (p, m, args) -> m.getName().equals("onSpeedTestDone") && m_results.add((SpeedTestData) args[0]) ? null : null);
		Field clientOfProcess = WeFiClient.class.getDeclaredField("s_lowLevelClient");
		clientOfProcess.setAccessible(true);
		clientOfProcess.set(null, null);
		WeFiClient.lowLevelClient().init(m_app, "not-a-valid-key", observer);
		shadowOf(Looper.getMainLooper()).idle();
		WeFiSdkClientIdentity id = new WeFiSdkClientIdentity(WeFiLowLevelClient.LowLevelCallbackFlags);
		SdkClient clnt = new SdkClient(new SdkCallbackProxy(WeFiClient.lowLevelClient().m_callbackBinder), new SdkCertificateInfo("key"),
				new WeFiSdkClientVersion(), new WeANDSFCallingAppInfo("1", 1, m_app.getPackageName()));
		SdkService.events().sdkClnts().addCallback(id, clnt);
		clnt.callback().onInitReplyExtended(id, WeANDSFResults.OK, SdkService.events().state(), null, null);
	}

	@After
	public void tearDown() throws Exception
	{
		m_server.stop();
		System.clearProperty(SpeedTestHosts.PROPERTY);
		TrafficCounterData.setTableFile(new File("/proc/net/dev"));
		Field instance = TrafficCounterData.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private SpeedTestData next() throws InterruptedException
	{
		SpeedTestData data = m_results.poll(30, TimeUnit.SECONDS);
		assertNotNull("no speed test callback", data);
		return data;
	}

	@Test
	public void measuresAgainstTheServerWithProgressThenSpeedsAndScores() throws Exception
	{
		new GuiSingleWefiApp().doSpeedTest();

		SpeedTestData data = next();
		int progress = 0;
		while (!data.isTestDone())
		{
			assertFalse(data.getIsCanceled());
			progress++;
			data = next();
		}
		assertEquals(10, data.getTxList().size());
		assertEquals(30, data.getRxList().size());
		assertTrue(progress >= 40);
		assertTrue(data.getRxSpeedMbs() > 0);
		assertTrue(data.getTxSpeedMbs() > 0);
		// the scores the server computed from the data posted
		assertTrue(SpeedTestServer.score(new Gson().toJsonTree(data).getAsJsonObject()).contains("\"networkScore\":\"" + data.getNetworkScore() + "\""));
	}

	@Test
	public void aNetworkChangeCancelsAndNoDownloadFollows() throws Exception
	{
		new GuiSingleWefiApp().doSpeedTest();
		assertFalse(next().getIsCanceled());

		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		SpeedTestData data = next();
		while (!data.getIsCanceled())
		{
			data = next();
		}
		Thread.sleep(6000);
		for (SpeedTestData later : m_results)
		{
			assertFalse(later.isTestDone());
		}
		assertTrue(TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE).getRxBytes() < DOWNLOAD);
	}

	@Test
	public void withNoNetworkItEndsCancelled() throws Exception
	{
		shadowOf((ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new GuiSingleWefiApp().doSpeedTest();

		assertTrue(next().getIsCanceled());
	}
}
