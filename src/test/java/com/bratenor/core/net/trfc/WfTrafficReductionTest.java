/*
 * Tests the traffic-reduction rule that limits repeated bandwidth tests. A stub AP manager reports
 * a fixed connected AP and a fixed strongest AP, and it answers scan queries from m_scan. The test
 * writes the interval settings and clears the stored AP lists before the shared factory instance
 * is initialised. It then checks CanStartBandwidthTest before and after OnBandwidthTestDone for
 * Wi-Fi and for cellular. Last, it reads the config entries written for each test, including
 * through a freshly created WfTrafficReductionApList.
 */
package com.bratenor.core.net.trfc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratenor.core.impl.AccessPoint;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnType;

import conf.WfConfig;
import conf.WfConfigArrayItf;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import srvr.WfServerTalkerTrafficReduction;

@RunWith(RobolectricTestRunner.class)
public class WfTrafficReductionTest
{
	private static final Bssid CONNECTED = Bssid.FromString("00:11:22:33:44:01");
	private static final Bssid STRONGEST = Bssid.FromString("00:11:22:33:44:02");
	/**
	 * Scan contents seen by IsBssidInScan; the test adds STRONGEST partway through.
	 */
	private final Set<Bssid> m_scan = new HashSet<Bssid>();

	/** The AP manager's part the AP lists ask: connected 01, strongest 02, the scan in m_scan. */
	private final ApMgrInternalItf m_apMgr = new ApMgrInternalItf()
	{
		@Override
		public AccessPointItf GetConnectedAccessPoint()
		{
			// A new AccessPoint is built on each call, so the code under test can only match it by
			// its BSSID.
			return new AccessPoint(CONNECTED, null);
		}

		@Override
		public Bssid StrongestBssid()
		{
			return STRONGEST;
		}

		@Override
		public boolean IsBssidInScan(Bssid bssid)
		{
			return m_scan.contains(bssid);
		}

		@Override
		public void ReportTag(String tag)
		{
		}
	};

	private static WfConfigKeyItf open(String path) throws Exception
	{
		WfConfigKeyItf key = WfConfig.GetInstance().CreateByAbsolutePath(path);
		key.Open();
		return key;
	}

	private static WfConfigArrayItf apList(WfConfigKeyItf root, String name) throws Exception
	{
		WfConfigArrayItf list = root.CreateSubArray(name);
		list.Open();
		return list;
	}

	@Test
	public void testedAccessPointsAreStoredUnderTheirKeysAndReadBack() throws Exception
	{
		WfConfigKeyItf intervals = open(WfTrafficReductionConfigStr.NODE_PATH_TRAFFIC_REDUCTION_INTERVALS);
		// Intervals in minutes, as the assertion messages show: 30 for cellular and for an AP, 0
		// for Wi-Fi.
		intervals.SetInt64("bw_interval_cell", 30);
		intervals.SetInt64("bw_interval_wifi", 0);
		intervals.SetInt64("bw_interval_ap", 30);
		intervals.Close();
		WfConfigKeyItf root = open("/wefi/runtime/traffic_reduction/timestamp/bandwidth");
		// Clears both lists so that entries left by earlier runs cannot block the first
		// CanStartBandwidthTest.
		apList(root, "wifi_ap_list").RemoveAll();
		apList(root, "cell_ap_list").RemoveAll();

		WfTrafficReductionItf trfc = WfTrafficReductionFactory.GetInstance();
		trfc.Init(m_apMgr, WfServerTalkerTrafficReduction.Create(null, () -> TConnType.CNT_WIFI, () -> null));
		assertTrue(trfc.CanStartBandwidthTest(TConnType.CNT_WIFI));
		trfc.OnBandwidthTestDone(TConnType.CNT_WIFI);
		// The connected AP was just recorded, and the AP interval of 30 has not passed.
		assertFalse("connected AP tested within 30 minutes", trfc.CanStartBandwidthTest(TConnType.CNT_WIFI));

		trfc.OnBandwidthTestDone(TConnType.CNT_CELL);
		// A cellular test records the strongest Wi-Fi AP (02). That AP is not yet in the scan, so
		// the earlier test does not count.
		assertTrue("the tested AP is not in the scan", trfc.CanStartBandwidthTest(TConnType.CNT_CELL));
		m_scan.add(STRONGEST);
		// With 02 now seen in the scan, the device is judged to be at the same place, so a new
		// cellular test is refused.
		assertFalse("the tested AP is in the scan: same cell", trfc.CanStartBandwidthTest(TConnType.CNT_CELL));

		WfConfigKeyItf item = apList(root, "wifi_ap_list").GetItem(0);
		item.Open();
		assertEquals(CONNECTED.toString(), item.GetString("bssid"));
		long time = item.GetInt64("time");
		item = apList(root, "cell_ap_list").GetItem(0);
		item.Open();
		assertEquals(STRONGEST.toString(), item.GetString("bssid"));

		WfConfigItf config = WfConfig.GetInstance();
		WfTrafficReductionApList reread = WfTrafficReductionApList.Create(TConnType.CNT_WIFI, config, m_apMgr);
		// A new list read from config must find the timestamp stored for the connected AP as its
		// most recent one.
		assertEquals(time, reread.ReadApsFromConfigAndFindMostRecentTimestamp());
		assertFalse(reread.HasBwIntervalElapsedOnConnectedAp(30));
	}
}
