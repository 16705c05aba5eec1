/*
 * Drives a full speed test from the speed-test tab and checks what the tab shows while the test
 * runs, what it shows at the end, and what happens when the test is cancelled. setUp points the
 * engine at a local SpeedTestServer through a system property and a traffic table file, then uses
 * UiClientLink to register the UI's client in this process. The client's observer pushes every
 * onSpeedTestDone result into m_results. next() takes one result from that queue and applies it to
 * the tab before a test looks at the views, so every assert on the views reflects the result just
 * returned.
 */
package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.telephony.TelephonyManager;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.bratenor.dish.R;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.statistics.TrafficCounter;
import com.bratenor.engine.statistics.TrafficCounterData;
import com.bratenor.ftp.SpeedTestHosts;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.stubs.SpeedTestServer;
import com.bratenor.ui.common.WeFiFindWifiResFactory;
import com.bratenor.ui.common.WeFiFindWifiResItf;
import com.bratenor.ui.findwifi.WeFiSpeedTestFragment;
import com.bratenor.util.infra.PoolExecutor;
import com.github.mikephil.charting.charts.HorizontalBarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellIdentityLteBuilder;
import org.robolectric.shadows.CellInfoLteBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The speed-test tab's start button sends GET_SPEED_TEST; the engine runs the test against the
 * local stand-in server and its progress and result come back through the UI's SDK client to the
 * tab (handed on as the home screen does, HomeScreenTabsFragment.OnResults).
 */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest
{
	/**
	 * The download size the server serves: 4 << 20 = 4,194,304 bytes, which is 4 MiB. The cancel
	 * test checks that fewer bytes than this were received.
	 */
	private static final int DOWNLOAD = 4 << 20;
	/**
	 * The observer fills this queue from whatever thread delivers the callback, and next() drains
	 * it with a timed poll, so a blocking queue is needed.
	 */
	private final BlockingQueue<SpeedTestData> m_results = new LinkedBlockingQueue<>();
	private Application m_app;
	private SpeedTestServer m_server;
	/**
	 * Only startFromTheTab sets this field, so view, text and next must not run before it.
	 */
	private WeFiSpeedTestFragment m_tab;

	@Before
	public void setUp() throws Exception
	{
		m_app = RuntimeEnvironment.getApplication();
		// The engine is given phone-state and fine-location permissions, and a last known fix on
		// the passive provider, before it starts.
		shadowOf(m_app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.PASSIVE_PROVIDER);
		shadowOf((LocationManager) m_app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
		// on mobile data: the Wi-Fi network Robolectric also lists goes
		ConnectivityManager cm = (ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE);
		for (Network network : cm.getAllNetworks())
		{
			// getAllNetworks returns an array, so removing a network inside the loop does not
			// disturb the iteration.
			if (cm.getNetworkCapabilities(network).hasTransport(NetworkCapabilities.TRANSPORT_WIFI))
			{
				shadowOf(cm).removeNetwork(network);
			}
		}
		m_server = new SpeedTestServer(DOWNLOAD);
		// SpeedTestHosts reads this property to find the server. tearDown clears it so that later
		// tests use their normal hosts again.
		System.setProperty(SpeedTestHosts.PROPERTY, m_server.address());
		// Traffic counters now come from a table file that the server writes its byte counts into,
		// under the interface "rmnet_data0". The cancel test reads the MOBILE counters from this
		// file, and tearDown points the reader back at /proc/net/dev.
		TrafficCounterData.setTableFile(m_server.countInto(new File(m_app.getCacheDir(), "dev"), "rmnet_data0"));

		// The engine's app object is installed first. UiClientLink.asUi swaps it out only for the
		// length of a UI action.
		SingleWeFiApp.init(m_app, new SingleServiceContext());
		// the UI's client inits (its key is refused), then what InitAction does for a valid key
		UiClientLink.start(m_app, new WeFiFindWifiClient(), (IWeFiLowLevelObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IWeFiLowLevelObserver.class}, (p, m, args) -> {
					// Only onSpeedTestDone is recorded, and every other observer call is ignored.
					if (m.getName().equals("onSpeedTestDone"))
					{
						m_results.add((SpeedTestData) args[0]);
					}
					return null;
				}));
	}

	@After
	public void tearDown() throws Exception
	{
		// The server is stopped, and the property and table file are reset, so nothing carries
		// into the next test in this JVM.
		m_server.stop();
		System.clearProperty(SpeedTestHosts.PROPERTY);
		TrafficCounterData.setTableFile(new File("/proc/net/dev"));
	}

	/** The speed-test tab on screen, its start button tapped. */
	private void startFromTheTab() throws Exception
	{
		// The resource class is built through its non-public no-argument constructor and set on
		// the factory before the fragment is created.
		Constructor<?> res = Class.forName("com.bratenor.wefi.WeFiFindWifiRes").getDeclaredConstructor();
		res.setAccessible(true);
		WeFiFindWifiResFactory.setWeFiFindWifiRes((WeFiFindWifiResItf) res.newInstance());
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		m_tab = new WeFiSpeedTestFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, m_tab).commitNow();
		// Lets work the fragment posted while attaching run for up to 500 ms, so its views are
		// ready when the button is tapped.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		// One Robolectric process holds both sides: the UI's app object for the tap, the engine's
		// for the request it sends.
		UiClientLink.asUi(() -> view(R.id.start_test_btn).performClick());
	}

	private View view(int id)
	{
		return m_tab.getView().findViewById(id);
	}

	private String text(int id)
	{
		return ((TextView) view(id)).getText().toString();
	}

	/** The next result the client got, handed to the tab. */
	private SpeedTestData next() throws InterruptedException
	{
		// Waits up to 30 seconds for a result. A null means nothing arrived in that time, and the
		// assertion message names the missing callback.
		SpeedTestData data = m_results.poll(30, TimeUnit.SECONDS);
		assertNotNull("no speed test callback", data);
		m_tab.OnResults(data);
		return data;
	}

	@Test
	public void measuresAgainstTheServerWithProgressThenSpeedsAndScores() throws Exception
	{
		// A single registered LTE cell with MCC "310" and MNC "260". The last assertion reads this
		// cell back from the result.
		shadowOf((TelephonyManager) m_app.getSystemService(Context.TELEPHONY_SERVICE)).setAllCellInfo(Collections.singletonList(CellInfoLteBuilder.newBuilder()
				.setRegistered(true).setCellIdentity(CellIdentityLteBuilder.newBuilder().setMcc("310").setMnc("260").build()).build()));
		startFromTheTab();

		// The first result is a progress update: the bar is visible and the start button is
		// disabled while the test runs.
		SpeedTestData data = next();
		assertEquals(View.VISIBLE, view(R.id.progress_bar).getVisibility());
		assertFalse(view(R.id.start_test_btn).isEnabled());
		// Counts the results that arrive before the one marked done. None of them may be
		// cancelled, and exactly 40 are expected.
		int progress = 0;
		while (!data.isTestDone())
		{
			assertFalse(data.getIsCanceled());
			progress++;
			data = next();
		}
		assertEquals(40, progress);
		assertEquals(View.GONE, view(R.id.progress_bar).getVisibility());
		assertTrue(view(R.id.start_test_btn).isEnabled());
		assertTrue(data.getRxSpeedMbs() > 0 && data.getTxSpeedMbs() > 0);
		// The shown speed starts with the value formatted to two decimals. For example, 12.3456 is
		// formatted as "12.35", and the unit may follow.
		assertTrue(text(R.id.download), text(R.id.download).startsWith(String.format("%.2f", data.getRxSpeedMbs())));
		assertTrue(text(R.id.upload), text(R.id.upload).startsWith(String.format("%.2f", data.getTxSpeedMbs())));
		assertEquals(data.getPingLatency() + " ms", text(R.id.ping));
		// the scores the server computed from the data posted
		assertTrue(SpeedTestServer.score(new Gson().toJsonTree(data).getAsJsonObject()).contains("\"voipScore\":\"" + text(R.id.voip) + "\""));
		assertEquals(data.getVideoScore(), text(R.id.video));
		assertEquals(data.getGamingScore(), text(R.id.gameing));
		// The network score is a string, scaled by 10 and truncated. For example, "7.5" gives
		// progress 75, and "7.56" also gives 75.
		assertEquals((int) (Float.parseFloat(data.getNetworkScore()) * 10), ((SeekBar) view(R.id.score)).getProgress());
		// The speed chart must hold 10 entries in its first data set and 30 in its second, and the
		// latency chart 4 bars.
		assertEquals(10, ((LineChart) view(R.id.chart_speed)).getLineData().getDataSets().get(0).getEntries().size());
		assertEquals(30, ((LineChart) view(R.id.chart_speed)).getLineData().getDataSets().get(1).getEntries().size());
		assertEquals(4, ((HorizontalBarChart) view(R.id.chart_latency)).getBarData().getEntryCount());
		// the registered cell's network: its country code, then its network code
		assertEquals(310260, new Gson().toJsonTree(data).getAsJsonObject().get("m_plmnCalc").getAsInt());
	}

	@Test
	public void aNetworkChangeCancelsAndNoDownloadFollows() throws Exception
	{
		startFromTheTab();
		// A first result that is not cancelled shows the test is under way before the connectivity
		// change.
		assertFalse(next().getIsCanceled());

		m_app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The broadcast only queues receiver calls on the main looper, so the looper is idled to
		// deliver them.
		shadowOf(Looper.getMainLooper()).idle();
		SpeedTestData data = next();
		// Progress results already queued may arrive ahead of the cancellation, so they are
		// skipped until a cancelled one comes.
		while (!data.getIsCanceled())
		{
			data = next();
		}
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(view(R.id.start_test_btn).isEnabled());
		// Waits 6 seconds so that any work still running after the cancel could finish. The loop
		// then checks that none of the results left in the queue is a completed test.
		Thread.sleep(6000);
		for (SpeedTestData later : m_results)
		{
			assertFalse(later.isTestDone());
		}
		// Bytes received on MOBILE must stay below the 4 MiB download. Bytes sent must stay below
		// 5 × (2 << 20) = 10 MiB, which is half of the 20 MiB that ten 2 MiB uploads would send.
		assertTrue(TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE).getRxBytes() < DOWNLOAD);
		// nor do the uploads (ten of 2 MiB) go on
		assertTrue(TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE).getTxBytes() < 5 * (2 << 20));
	}

	@Test
	public void withNoNetworkItEndsCancelled() throws Exception
	{
		// A null active network info makes the device appear to have no connection when the test
		// starts.
		shadowOf((ConnectivityManager) m_app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		startFromTheTab();

		// The first result is already cancelled, an alert is showing, and the progress bar is
		// hidden.
		assertTrue(next().getIsCanceled());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(View.GONE, view(R.id.progress_bar).getVisibility());
		// the test ends there: no fault in the engine
		UiClientLink.drain(PoolExecutor.SDK_TASKS, PoolExecutor.LOW_PRIORITY);
		// The SDK and low-priority pools are drained first, so any error report written
		// asynchronously would already be in the folder when it is counted.
		assertEquals(0, new File(m_app.getFilesDir(), ErrorReportsMngr.ERRORS_FOLDER).list().length);
	}
}
