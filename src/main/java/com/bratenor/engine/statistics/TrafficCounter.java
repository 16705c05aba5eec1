/*
 * Gives static access to the Wi-Fi and mobile byte counters held by the TrafficCounterData
 * singleton, and logs that class's interface table at debug level.
 */
package com.bratenor.engine.statistics;

import android.util.Log;

import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.Logger;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * The engine's interface byte counters: Wi-Fi and mobile traffic since the stored baselines.
 */
public class TrafficCounter
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.TRAFFIC_COUNTER);

	/** null for an interface type that is not counted. */
	public static TrafficMeasurement readInterfaceTraffic(WeFiDataConnectionType type)
	{
		// A null type throws NullPointerException from this enum switch rather than returning
		// null.
		switch (type)
		{
			case WIFI:
				return TrafficCounterData.getInstance().getTrafficWifi();
			case MOBILE:
				return TrafficCounterData.getInstance().getTrafficMobile();
			default:
				return null;
		}
	}

	public static void logAllInterfaceTable()
	{
		// The level check comes first, so the interface table is not fetched at all when debug
		// logging is off for this section.
		if (Logger.isLevelAllowed(LogSection.TRAFFIC_COUNTER, Log.DEBUG))
		{
			LOG.d("Interface table: ", TrafficCounterData.getInterfaceTable());
		}
	}
}
