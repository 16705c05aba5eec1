/*
 * Holds the process-wide traffic limits, their counters and the traffic-reduction intervals, all
 * mirrored from config. Init reads every value, registers this object as a config observer and
 * gives the server talker its intervals and this limit check. Later config changes come in through
 * OnValue, which updates the same arrays and map. AddToCounter writes to config, not to
 * m_counters, so counters change only along the observer path. Bandwidth-test pacing combines the
 * intervals with the cell and Wi-Fi AP lists and m_lastWifiTest. The instance lock guards all of
 * this state.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.xcpt.WfException;

import conf.WfConfig;
import conf.WfConfigItf;
import conf.WfConfigKeyItf;
import conf.WfConfigObserverItf;
import conf.WfConfigValueItf;

import java.util.EnumMap;
import java.util.Map;

/**
 * The process's traffic reduction (see WfTrafficReductionItf). A limit of 0 or less is no limit.
 */
public class WfTrafficReduction implements WfTrafficReductionItf, WfConfigObserverItf
{
	private static final String module = "TrfcRdct";
	/**
	 * Each name is mapped to its interval key by its full path, so the order of this array does
	 * not matter.
	 */
	private static final String[] INTERVAL_NAMES = {WfTrafficReductionConfigStr.VAL_NAME_BW_INTERVAL_CELL,
			WfTrafficReductionConfigStr.VAL_NAME_BW_INTERVAL_WIFI, WfTrafficReductionConfigStr.VAL_NAME_BW_INTERVAL_AP,
			WfTrafficReductionConfigStr.VAL_NAME_SRVR_INTERVAL_MAX_LOCATION, WfTrafficReductionConfigStr.VAL_NAME_SRVR_INTERVAL_MAX_TIME_CELL,
			WfTrafficReductionConfigStr.VAL_NAME_SRVR_INTERVAL_MAX_TIME_WIFI, WfTrafficReductionConfigStr.VAL_NAME_SRVR_INTERVAL_MIN_TIME};
	/**
	 * This is 5, the count of real limits, because TRL_NUMBER_OF_VALUES is the last ordinal.
	 */
	private static final int LIMITS = TTrafficReductionLimits.TRL_NUMBER_OF_VALUES.FromEnumToInt();
	private static final WfTrafficReduction s_instance = new WfTrafficReduction();

	/**
	 * Indexed by limit ordinal. Every entry stays 0, which means no limit, until Init reads
	 * config.
	 */
	private final long[] m_limits = new long[LIMITS];
	private final long[] m_counters = new long[LIMITS];
	/**
	 * Empty before Init, and filled with one entry per name in INTERVAL_NAMES.
	 */
	private final Map<TTrafficReductionIntervals, Integer> m_intervals = new EnumMap<TTrafficReductionIntervals, Integer>(TTrafficReductionIntervals.class);
	private WfConfigItf m_config;
	private WfServerTalkerLimitsAndCountersItf m_serverTalker;
	private WfTrafficReductionApList m_cellAps;
	private WfTrafficReductionApList m_wifiAps;
	/**
	 * GMT time of the last Wi-Fi bandwidth test, seeded from the Wi-Fi AP list's newest timestamp.
	 */
	private long m_lastWifiTest;

	public static WfTrafficReduction GetInstance()
	{
		return s_instance;
	}

	@Override
	public synchronized void Init(ApMgrInternalItf apMgr, WfServerTalkerLimitsAndCountersItf serverTalker) throws WfException
	{
		// Observers are added only on the first Init; a later Init rereads every value without
		// registering duplicates.
		boolean first = m_config == null;
		WfTrafficReductionConfigStr.Init();
		m_config = WfConfig.GetInstance();
		// Must be set before the interval loop, because SetInterval forwards server-talk intervals
		// to m_serverTalker.
		m_serverTalker = serverTalker;
		for (int i = 0; i < LIMITS; i++)
		{
			String name = WfTrafficReductionConfigStr.TypeIndexToValueName(i);
			// A value that is missing in config reads as 0, so that limit is off and its counter
			// starts at zero.
			m_limits[i] = m_config.GetInt64(WfTrafficReductionConfigStr.NODE_PATH_TRAFFIC_REDUCTION_LIMITS, name, 0);
			m_counters[i] = m_config.GetInt64(WfTrafficReductionConfigStr.NODE_PATH_TRAFFIC_REDUCTION_COUNTERS, name, 0);
			if (first)
			{
				TTrafficReductionLimits limit = TTrafficReductionLimits.FromIntToEnum(i);
				m_config.AddObserver(WfTrafficReductionConfigStr.LimitPath(limit), this);
				m_config.AddObserver(WfTrafficReductionConfigStr.CounterPath(limit), this);
			}
		}
		serverTalker.SetServerTalkerLimitsItf(this);
		for (String name : INTERVAL_NAMES)
		{
			String path = WfTrafficReductionConfigStr.NODE_PATH_TRAFFIC_REDUCTION_INTERVALS + "/" + name;
			SetInterval(WfTrafficReductionConfigStr.StringToIntervalType(path),
					m_config.GetInt32(WfTrafficReductionConfigStr.NODE_PATH_TRAFFIC_REDUCTION_INTERVALS, name, 0));
			if (first)
			{
				m_config.AddObserver(path, this);
			}
		}
		m_cellAps = WfTrafficReductionApList.Create(TConnType.CNT_CELL, m_config, apMgr);
		// Only the Wi-Fi list's newest timestamp is kept, as m_lastWifiTest.
		m_cellAps.ReadApsFromConfigAndFindMostRecentTimestamp();
		m_wifiAps = WfTrafficReductionApList.Create(TConnType.CNT_WIFI, m_config, apMgr);
		m_lastWifiTest = m_wifiAps.ReadApsFromConfigAndFindMostRecentTimestamp();
	}

	/** Keeps the interval, and hands the server-talk ones to the server-talk gate. */
	private void SetInterval(TTrafficReductionIntervals interval, int value)
	{
		m_intervals.put(interval, value);
		switch (interval)
		{
		case TRI_SRVR_INTERVAL_MAX_LOCATION:
			m_serverTalker.SetMaxDstSinceLastTalkMeters(value);
			break;
		case TRI_SRVR_INTERVAL_MAX_TIME_CELL:
			m_serverTalker.SetMaxTimeSinceLastTalkCellMins(value);
			break;
		case TRI_SRVR_INTERVAL_MAX_TIME_WIFI:
			m_serverTalker.SetMaxTimeSinceLastTalkWifiMins(value);
			break;
		case TRI_SRVR_INTERVAL_MIN_TIME:
			m_serverTalker.SetMinTimeSinceLastTalkMins(value);
			break;
		// The three bandwidth intervals are only stored here, for CanStartBandwidthTest.
		default:
			break;
		}
	}

	@Override
	public synchronized boolean IsLimitReached(TTrafficReductionLimits limit)
	{
		int i = limit.FromEnumToInt();
		// For example, limit 100 with counter 100 gives true, counter 99 gives false, and limit 0
		// gives false whatever the counter.
		return m_limits[i] > 0 && m_counters[i] >= m_limits[i];
	}

	@Override
	public void AddToCounter(TTrafficReductionLimits limit, long amount) throws WfException
	{
		WfConfigKeyItf key = WfConfig.GetInstance().CreateByAbsolutePath(WfTrafficReductionConfigStr.NODE_PATH_TRAFFIC_REDUCTION_COUNTERS);
		// The counters node is opened on every call and closed in finally, even when the write
		// throws.
		key.Open();
		try
		{
			// The config observer takes the new value into m_counters.
			synchronized (this)
			{
				// Writes the current count plus amount, for example 900 + 150 = 1050. m_counters
				// changes only when config reports the new value to OnValue.
				key.SetInt64(WfTrafficReductionConfigStr.TypeToValueName(limit), m_counters[limit.FromEnumToInt()] + amount);
			}
		} finally
		{
			key.Close();
		}
	}

	@Override
	public synchronized boolean CanStartBandwidthTest(TConnType connType)
	{
		if (connType == TConnType.CNT_CELL)
		{
			// The cell interval is in minutes and goes to the AP list unconverted.
			return m_cellAps.HasBwIntervalElapsedOnSameCell(m_intervals.get(TTrafficReductionIntervals.TRI_BW_INTERVAL_CELL));
		}
		if (connType == TConnType.CNT_WIFI)
		{
			// Minutes become milliseconds, so 30 gives 1,800,000. A test needs both this global
			// Wi-Fi interval and the per-AP interval to have elapsed.
			long wifiInterval = m_intervals.get(TTrafficReductionIntervals.TRI_BW_INTERVAL_WIFI) * 60000L;
			return TimeGlobals.GetFactory().GmtTime() - m_lastWifiTest > wifiInterval
					&& m_wifiAps.HasBwIntervalElapsedOnConnectedAp(m_intervals.get(TTrafficReductionIntervals.TRI_BW_INTERVAL_AP));
		}
		// Any other connection type never starts a bandwidth test.
		return false;
	}

	@Override
	public synchronized void OnBandwidthTestDone(TConnType connType)
	{
		long now = TimeGlobals.GetFactory().GmtTime();
		if (connType == TConnType.CNT_CELL)
		{
			// On cell, the strongest AP is stored with this time.
			m_cellAps.SaveStrongestAp(now);
		} else if (connType == TConnType.CNT_WIFI)
		{
			// On Wi-Fi, both the global Wi-Fi timestamp and the connected AP's timestamp move to
			// now.
			m_lastWifiTest = now;
			m_wifiAps.SaveConnectedAp(now);
		}
	}

	@Override
	public void WfConfig_OnValueCreated(String fullPath, WfConfigValueItf value)
	{
		OnValue(fullPath, value);
	}

	@Override
	public void WfConfig_OnValueChanged(String fullPath, WfConfigValueItf oldValue, WfConfigValueItf newValue)
	{
		OnValue(fullPath, newValue);
	}

	/** A removed value keeps its last setting. */
	@Override
	public void WfConfig_OnValueRemoved(String fullPath, WfConfigValueItf value)
	{
	}

	private synchronized void OnValue(String fullPath, WfConfigValueItf value)
	{
		try
		{
			// Interval paths are checked first; every other path is treated as a limit or a
			// counter.
			if (WfTrafficReductionConfigStr.IsIntervalPath(fullPath))
			{
				SetInterval(WfTrafficReductionConfigStr.StringToIntervalType(fullPath), value.GetInt32());
				return;
			}
			TTrafficReductionLimits limit = WfTrafficReductionConfigStr.StringToLimitType(fullPath);
			// TRL_NUMBER_OF_VALUES means the path names no limit, so the value is ignored.
			if (limit == TTrafficReductionLimits.TRL_NUMBER_OF_VALUES)
			{
				return;
			}
			// Limits and counters share value names; the path decides which array gets the value.
			long[] target = WfTrafficReductionConfigStr.IsLimitPath(fullPath) ? m_limits : m_counters;
			target[limit.FromEnumToInt()] = value.GetInt64();
		} catch (WfException e)
		{
			// On failure the old setting stays in place and only a crash report is made.
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to handle traffic reduction value", e, "fullPath = " + fullPath);
		}
	}
}
