/*
 * Verifies that TrafficCounter.readInterfaceTraffic reports bytes per connection type as the
 * difference between an interface table in /proc/net/dev layout and baselines that
 * TrafficCounterData loads from a JSON file in the app's data directory. The test clears the
 * TrafficCounterData singleton by reflection, writes the baseline file and the table, and points
 * TrafficCounterData at the table before the first read. It then writes lower counters, as after a
 * reboot, and checks that the reading becomes the new baseline and is persisted.
 */
package com.bratenor.engine.statistics;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiDataConnectionType;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** TrafficCounterData's stored baselines load once per process: the test starts from none loaded. */
@RunWith(RobolectricTestRunner.class)
public class TrafficCounterTest
{
	/**
	 * Only wlan0's receive and transmit byte counts vary; lo, swlan0 and rmnet_data0 always carry
	 * fixed values.
	 */
	private static void writeTable(File file, long wlanRx, long wlanTx) throws Exception
	{
		// In each row the first number after the colon is received bytes and the ninth is
		// transmitted bytes.
		String table = "Inter-|   Receive                                                |  Transmit\n"
				+ " face |bytes    packets errs drop fifo frame compressed multicast|bytes    packets errs drop fifo colls carrier compressed\n"
				+ "    lo:     777       7    0    0    0     0          0         0      777       7    0    0    0     0       0          0\n"
				+ " wlan0: " + wlanRx + "      10    0    0    0     0          0         0 " + wlanTx + "      10    0    0    0     0       0          0\n"
				// a soft-AP interface whose name ends as wlan0's does
				+ "swlan0:    9000      90    0    0    0     0          0         0     9000      90    0    0    0     0       0          0\n"
				+ "rmnet_data0: 3000      20    0    0    0     0          0         0      100      20    0    0    0     0       0          0\n";
		Files.write(file.toPath(), table.getBytes(StandardCharsets.US_ASCII));
	}

	private static void assertTraffic(long rx, long tx, TrafficMeasurement m)
	{
		assertEquals(rx, m.getRxBytes());
		assertEquals(tx, m.getTxBytes());
	}

	@Test
	public void interfaceCountersSinceTheStoredBaselines() throws Exception
	{
		// Setting sInstance to null forces the next use to reload the baselines from the file
		// written below, rather than reuse ones left by another test.
		Field instance = TrafficCounterData.class.getDeclaredField("sInstance");
		instance.setAccessible(true);
		instance.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		// SingleWeFiApp is initialised with an anonymous instance whose onInit does nothing and
		// whose cmds returns null.
		SingleWeFiApp.init(app, new SingleWeFiApp() { protected void onInit() {} public com.bratenor.infra.WeFiCmds cmds() { return null; } });
		File saved = new File(new File(app.getApplicationInfo().dataDir, "TrafficCounter"), "trafficCounterData");
		saved.getParentFile().mkdirs();
		// Baselines are an array of one-key objects mapping an interface name to "rx:tx", so wlan0
		// starts from 1000 received and 500 sent.
		Files.write(saved.toPath(), "[{\"wlan0\":\"1000:500\"},{\"rmnet_data0\":\"2000:50\"}]".getBytes(StandardCharsets.US_ASCII));
		File table = new File(app.getCacheDir(), "dev");
		writeTable(table, 1500, 700);
		// Readings now come from the test table instead of the system's file.
		TrafficCounterData.setTableFile(table);

		// wlan0 gives 1500 - 1000 = 500 and 700 - 500 = 200; swlan0's 9000 is not added, so a name
		// that merely ends in wlan0 does not count as WIFI.
		assertTraffic(500, 200, TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI));
		// rmnet_data0 gives 3000 - 2000 = 1000 and 100 - 50 = 50.
		assertTraffic(1000, 50, TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.MOBILE));

		// after a reboot the counters start lower: the reading becomes the new baseline, saved
		// once 10 minutes have passed since the last save
		ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
		writeTable(table, 400, 300);
		// 400 is below the 1000 baseline, so this reading becomes the baseline and the traffic
		// since it is 0.
		assertTraffic(0, 0, TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI));
		writeTable(table, 450, 320);
		// Measured from the new baseline: 450 - 400 = 50 and 320 - 300 = 20.
		assertTraffic(50, 20, TrafficCounter.readInterfaceTraffic(WeFiDataConnectionType.WIFI));

		// Re-reads the saved file to see what was persisted after the clock advance.
		JSONArray json = new JSONArray(new String(Files.readAllBytes(saved.toPath()), StandardCharsets.US_ASCII));
		Map<String, String> baselines = new HashMap<>();
		for (int i = 0; i < json.length(); ++i)
		{
			String name = json.getJSONObject(i).keys().next();
			baselines.put(name, json.getJSONObject(i).getString(name));
		}
		// wlan0's entry is replaced by the post-reboot reading, while rmnet_data0, whose counters
		// never fell, keeps its original baseline.
		assertEquals("400:300", baselines.get("wlan0"));
		assertEquals("2000:50", baselines.get("rmnet_data0"));
	}
}
