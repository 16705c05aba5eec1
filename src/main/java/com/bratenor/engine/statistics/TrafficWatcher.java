/*
 * Samples per-uid byte counters from TrafficStats for every running app process and reports how
 * much each grew since the previous sample. updateRunningAppsTraffic replaces both the baseline
 * map and the published array under the object's lock. deepCloneCurrentAppsTraffic returns new
 * ApplicationTraffic objects built from that array, so callers never share its entries.
 */
package com.bratenor.engine.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.net.TrafficStats;

import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.infra.SingleWeFiApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-application traffic: at each update, the bytes every running app received and sent since
 * the update before.
 */
public class TrafficWatcher
{
	/**
	 * Last received and sent counts per uid, holding only the uids seen in the latest update. A
	 * uid that stops running loses its baseline and starts over when it runs again.
	 */
	private final Map<Integer, long[]> m_lastCounters = new HashMap<>();
	private ApplicationTraffic[] m_current = new ApplicationTraffic[0];

	/** An app seen for the first time only sets its baseline; apps with no new traffic are left out. */
	public synchronized void updateRunningAppsTraffic()
	{
		Context ctx = SingleWeFiApp.getInstance().App();
		List<ActivityManager.RunningAppProcessInfo> procs = ((ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE))
				.getRunningAppProcesses();
		List<ApplicationTraffic> traffic = new ArrayList<>();
		Map<Integer, long[]> counters = new HashMap<>();
		if (procs != null)
		{
			for (ActivityManager.RunningAppProcessInfo proc : procs)
			{
				long rx = TrafficStats.getUidRxBytes(proc.uid);
				long tx = TrafficStats.getUidTxBytes(proc.uid);
				// Several processes can share one uid and would repeat the same counters, so only
				// the uid's first process counts. Uids the platform cannot count get no baseline.
				if (counters.containsKey(proc.uid) || rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED)
				{
					continue;
				}
				counters.put(proc.uid, new long[] { rx, tx });
				long[] last = m_lastCounters.get(proc.uid);
				// Example: baseline {1000, 500} and now {1500, 500} give 500 received and 0 sent.
				// A counter that went down, as after a reset, reports nothing but still becomes
				// the new baseline.
				if (last != null && rx >= last[0] && tx >= last[1] && rx + tx > last[0] + last[1])
				{
					String name = ctx.getPackageManager().getNameForUid(proc.uid);
					traffic.add(new ApplicationTraffic(name != null ? name : proc.processName, rx - last[0], tx - last[1]));
				}
			}
		}
		m_lastCounters.clear();
		m_lastCounters.putAll(counters);
		m_current = traffic.toArray(new ApplicationTraffic[0]);
	}

	public synchronized ApplicationTraffic[] deepCloneCurrentAppsTraffic()
	{
		ApplicationTraffic[] copy = new ApplicationTraffic[m_current.length];
		for (int i = 0; i < copy.length; ++i)
		{
			copy[i] = new ApplicationTraffic(m_current[i].GetAppName(), m_current[i].GetRxBytes(), m_current[i].GetTxBytes());
		}
		return copy;
	}
}
