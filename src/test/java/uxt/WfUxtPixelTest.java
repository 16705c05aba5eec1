/*
 * Checks the byte record that WfUxtPixel writes from SerializeNonDynamicData by feeding it events
 * and reading values back at fixed offsets. One test fills every field and checks the layout in
 * detail. A second shows that setting speed, altitude and bearing makes the record longer than a
 * 112-byte region can hold. A third shows that the partial-collection config flag zeroes the
 * screen-time and call fields while keeping the length and all other bytes. The helpers derive
 * network ids from one BSSID pattern, so a scanned network can carry the same id as the connected
 * one.
 */
package uxt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratenor.behave.TCallState;
import com.bratenor.behave.notif.TCounterOperation;
import com.bratenor.file.WfFileFormat;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.uxt.TAppRecordReason;
import com.bratenor.types.uxt.TUxtConnType;
import com.bratenor.util.types.Ssid;

import conf.WfConfig;
import conf.WfConfigKeyItf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class WfUxtPixelTest
{
	/**
	 * Builds a connected Wi-Fi layer two whose id comes from BSSID 00:11:22:33:44:XX, where XX is
	 * last in hex.
	 */
	private static WfUxtLayerTwo wifi(int last)
	{
		WfUxtLayerTwo layerTwo = new WfUxtLayerTwo();
		layerTwo.mNetId = WfUxtNetId.Create();
		layerTwo.mNetId.mNetId0 = (byte) TUxtConnType.UCT_WIFI.FromEnumToInt();
		layerTwo.mNetId.mNetId3 = WfUxtWifi.GetCnr(Bssid.FromString(String.format("00:11:22:33:44:%02x", last)));
		layerTwo.mConnType = TConnType.CNT_WIFI;
		layerTwo.mLastRssi = -60;
		return layerTwo;
	}

	private static WfUxtNetwork scanned(int last)
	{
		// Reuses the wifi id so scanned(n) and wifi(n) name the same network; scanned(1) later
		// matches the connected network.
		WfUxtNetId id = wifi(last).mNetId;
		return WfUxtNetwork.Create(TConnType.CNT_WIFI, (byte) -70, id.mNetId0, 0, 0, id.mNetId3, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
				(byte) 0, (byte) 0, 2412);
	}

	/**
	 * The flag lives in the shared configuration, so tests that set it must put it back to 0.
	 */
	private static void setPartial(int partial) throws Exception
	{
		WfConfigKeyItf key = WfConfig.GetInstance().CreateByAbsolutePath(WfUxtUtils.CONFIG_PATH);
		key.Open();
		key.SetInt64("partial_data_collection", partial);
		key.Close();
	}

	@Test
	public void eventsFedInAreCountedInTheRecordThatReadsBack() throws Exception
	{
		setPartial(0);
		long t = TimeGlobals.GetFactory().GmtTime();
		// The two ints come back at offsets 8 and 12; the 1013 given to OnEntry below comes back
		// as bar pressure at 124.
		WfUxtPixel pixel = WfUxtPixel.Create(3210, -4567, (byte) 2);
		pixel.OnEntry(t, TScreenState.SST_SCREEN_ON, TScreenLock.SLK_SCREEN_UNLOCKED, true, 11, TCallState.CST_IDLE, 1013, "mail", false, 0, null);
		WfUxtLayerTwo connected = wifi(1);
		pixel.OnNetworkConnected(t, connected, 11, true, "mail", 0, null, TAppRecordReason.ARR_NETWORK_CONNECTED, false);
		// The pixel measures from the layer two's last timestamp and byte counts, so the test
		// advances them between samples.
		connected.mTrafficTimestamp = t;
		pixel.OnTraffic(connected, 4000, 2000, t + 2000);
		connected.mTrafficTimestamp = t + 2000;
		connected.mLastRx = 4000;
		connected.mLastTx = 2000;
		// Two samples of 2 s each: rx 4000 then 12000 bytes give 2000 and 6000 per second,
		// averaging 4000 with a maximum of 6000; tx 2000 and 2000 give 1000 both times.
		pixel.OnTraffic(connected, 16000, 4000, t + 4000);
		pixel.OnScanReceived(new ArrayList<WfUxtNetwork>(Arrays.asList(scanned(1), scanned(2))));
		pixel.OnCustomCounterOperation("app", "taps", TCounterOperation.CCO_INCREASE, 3);
		// Increases accumulate, 3 then 2 giving 5.
		assertEquals(5, pixel.OnCustomCounterOperation("app", "taps", TCounterOperation.CCO_INCREASE, 2));
		// A second counter name makes two custom counters in the record.
		pixel.OnCustomCounterOperation("app", "mode", TCounterOperation.CCO_SET, 7);
		pixel.OnAppInstalled(5, "chat", "1.2", t);
		pixel.OnProfileRemovedByExternal(WfUxtWifi.GetCnr(Bssid.FromString("00:11:22:33:44:09")), new Ssid("Home"));
		pixel.OnIncomingCall(t);
		// The incoming call lasts 65000 ms and reads back as 65; the outgoing one below reads back
		// as 30.
		pixel.OnEndedCall(t + 65000);
		pixel.OnOutgoingCall(t);
		pixel.OnEndedCall(t + 30000);
		pixel.OnUnansweredCall(t);
		pixel.OnLocationReportReceived(t, 32.1, 34.8, 10, true, 1.5f, true, 90f, true, 40.0, true, 50);
		// Accuracies 10 and 30 give best 10, worst 30 and average 20. This later, less accurate
		// report one second on is not counted as a second precise location.
		pixel.OnLocationReportReceived(t + 1000, 32.1, 34.8, 30, false, 0f, false, 0f, false, 0, true, 50);
		pixel.SetSpeed(true, 1.5f);
		pixel.SetAltitude(true, 40.0);
		pixel.SetBearing(true, 90f);
		// A single motion change becomes both the minimum and the maximum entry.
		pixel.OnMotionTypeChanged((byte) 3, (byte) 80);
		pixel.OnExit(t, true, 11, "mail", false, 0, null);

		byte[] b = new byte[512];
		// Speed, altitude and bearing together add 16 bytes, giving 128 here against 112 without
		// them.
		assertEquals(128, pixel.SerializeNonDynamicData(b, 0, b.length));
		assertEquals(3210, WfFileFormat.DeserializeInt32(b, 8));
		assertEquals(-4567, WfFileFormat.DeserializeInt32(b, 12));
		assertEquals(t + 1000, WfFileFormat.DeserializeInt64(b, 16));
		assertEquals("accuracy best, worst, average", Arrays.asList(10, 30, 20),
				Arrays.asList(WfFileFormat.DeserializeInt32(b, 24), WfFileFormat.DeserializeInt32(b, 28), WfFileFormat.DeserializeInt32(b, 32)));
		assertEquals("throughput avg and max", Arrays.asList(4000, 1000, 6000, 1000), Arrays.asList(WfFileFormat.DeserializeInt32(b, 36),
				WfFileFormat.DeserializeInt32(b, 40), WfFileFormat.DeserializeInt32(b, 44), WfFileFormat.DeserializeInt32(b, 48)));
		assertEquals("custom counters", 2, WfFileFormat.DeserializeInt32(b, 68));
		assertEquals("networks: connected one seen again and one new", 2, WfFileFormat.DeserializeInt32(b, 72));
		assertEquals("scans", 1, b[76]);
		assertTrue(WfFileFormat.DeserializeBoolean(b, 77));
		assertEquals(1.5f, WfFileFormat.DeserializeFloat(b, 78), 0);
		assertEquals(40.0, WfFileFormat.DeserializeDouble(b, 83), 0);
		assertEquals(90f, WfFileFormat.DeserializeFloat(b, 92), 0);
		assertEquals("motion min, conf, max, conf", Arrays.asList((byte) 3, (byte) 80, (byte) 3, (byte) 80), Arrays.asList(b[96], b[97], b[98], b[99]));
		assertEquals("calls in, out", Arrays.asList((byte) 1, (byte) 1), Arrays.asList(b[100], b[101]));
		assertEquals("call seconds in, out", Arrays.asList(65, 30), Arrays.asList(WfFileFormat.DeserializeInt32(b, 102), WfFileFormat.DeserializeInt32(b, 106)));
		assertEquals("unanswered, ended", Arrays.asList((byte) 1, (byte) 2), Arrays.asList(b[110], b[111]));
		assertEquals("events", 2, WfFileFormat.DeserializeInt32(b, 112));
		assertEquals("precise locations: the second is neither 5 minutes later nor more accurate", 1, WfFileFormat.DeserializeInt32(b, 120));
		assertEquals("bar pressure", 1013, WfFileFormat.DeserializeInt32(b, 124));
		assertEquals(TUxtEventId.APPLICATION_INSTALL, pixel.GetEvents().get(0).GetId());
		assertEquals("chat 1.2", pixel.GetEvents().get(0).GetParam(1) + " " + pixel.GetEvents().get(0).GetParam(2));
		assertEquals("Home", pixel.GetEvents().get(1).GetParam(1).toString());
	}

	@Test(expected = IOException.class)
	public void regionWithoutRoomForSpeedAltitudeAndBearingIsRefused() throws Exception
	{
		WfUxtPixel pixel = WfUxtPixel.Create(1, 2, (byte) 0);
		pixel.SetSpeed(true, 1.5f);
		pixel.SetAltitude(true, 40.0);
		pixel.SetBearing(true, 90f);
		// At 112 bytes the region is 16 bytes short of the 128 the three set values need.
		pixel.SerializeNonDynamicData(new byte[112], 0, 112);
	}

	@Test
	public void partialDataCollectionZeroesPresenceAndCallsInTheSameLayout() throws Exception
	{
		long t = TimeGlobals.GetFactory().GmtTime();
		WfUxtPixel pixel = WfUxtPixel.Create(1, 2, (byte) 0);
		// The 90000 argument comes back as 90 at offset 56.
		pixel.DebugOnly_SetAccuracyScreenTimeAndDuration(30, 10, 20, 120000, 60000, 90000, 180000, (byte) 0);
		pixel.OnIncomingCall(t);
		pixel.OnEndedCall(t + 5000);
		byte[] full = new byte[512];
		byte[] partial = new byte[512];
		setPartial(0);
		// Written with the flag at 0, before switching to partial collection.
		int length = pixel.SerializeNonDynamicData(full, 0, full.length);
		setPartial(1);
		// The finally resets the shared flag even if the assertion fails, so other tests still see
		// full collection.
		try
		{
			assertEquals(length, pixel.SerializeNonDynamicData(partial, 0, partial.length));
		} finally
		{
			setPartial(0);
		}
		assertEquals(90, WfFileFormat.DeserializeInt32(full, 56));
		assertEquals(0, WfFileFormat.DeserializeInt32(partial, 56));
		// Without speed, altitude and bearing the call statistics are bytes 84 to 95.
		assertEquals(5, WfFileFormat.DeserializeInt32(full, 86));
		for (int i = 84; i < 96; i++)
		{
			assertEquals("call statistics byte " + i, 0, partial[i]);
		}
		// Clearing exactly the fields partial collection zeroes must leave the two records
		// identical, which shows nothing else moved.
		full[56] = full[57] = full[58] = full[59] = 0;
		Arrays.fill(full, 84, 96, (byte) 0);
		assertEquals("all else the same", Arrays.toString(Arrays.copyOf(full, length)), Arrays.toString(Arrays.copyOf(partial, length)));
	}
}
