/*
 * Keeps one process-wide instance that stamps the current time whenever the activity name passed
 * in is recognized as the Wi-Fi settings screen. Other code can then tell how recently the user
 * had that screen open.
 */
package com.bratenor.engine;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.FlowLogger;

/**
 * Notes when the user has the system's Wi-Fi settings screen open.
 */
public class WifiSettingActivityReporter
{
	private static final WifiSettingActivityReporter s_instance = new WifiSettingActivityReporter();

	private volatile long m_lastSeenTime;

	public static WifiSettingActivityReporter getInstance()
	{
		return s_instance;
	}

	public void checkForWifiSettingActivity(String activityName)
	{
		if (BaseUtilExt.isWifiSettingActivity(activityName))
		{
			// Volatile so a reader on another thread sees the latest stamp.
			m_lastSeenTime = WeFiTimeType.currentTimeMillis();
			FlowLogger.i("Wi-Fi settings activity open: ", activityName);
		}
	}

	/** When the Wi-Fi settings screen was last seen open; 0 if never. */
	public long lastSeenTime()
	{
		return m_lastSeenTime;
	}
}
