/*
 * Holds engine state shared between threads. The scalar results sit in volatile fields that are
 * read and written without a lock. The per-interface traffic map is guarded by the object's
 * monitor, because EnumMap is not thread-safe. Each value is set on its own, so a reader can see a
 * new latency next to an old internet result.
 */
package com.bratenor.engine;

import com.bratenor.sdk.common.TrafficMeasurement;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiDataConnectionType;

import java.util.EnumMap;

/**
 * What the engine knows of its own state: staying on cell, the last internet and latency test
 * results, the end of the last connection round and the latest traffic per interface (up to the
 * max one).
 */
public class EngineState
{
	private final WeFiDataConnectionType m_maxType;
	private final EnumMap<WeFiDataConnectionType, TrafficMeasurement> m_traffic = new EnumMap<>(WeFiDataConnectionType.class);
	private volatile boolean m_stayingOnCell;
	private volatile WeANDSFInternetStatus m_inetRes;
	/** The last latency test's result in ms (or a TLatencyUnavailability code), Long.MIN_VALUE for none. */
	private volatile long m_latency = Long.MIN_VALUE;
	/**
	 * Long.MIN_VALUE until setLastRoundEndTime is first called.
	 */
	private volatile long m_lastRoundEndTime = Long.MIN_VALUE;

	public EngineState(WeFiDataConnectionType maxType)
	{
		m_maxType = maxType;
	}

	public void setStayingOnCell(boolean stayingOnCell)
	{
		m_stayingOnCell = stayingOnCell;
	}

	public boolean isStayingOnCell()
	{
		return m_stayingOnCell;
	}

	public WeANDSFInternetStatus inetRes()
	{
		return m_inetRes;
	}

	public void setInetRes(WeANDSFInternetStatus inetRes)
	{
		m_inetRes = inetRes;
	}

	public long latency()
	{
		return m_latency;
	}

	public void setLatency(long latency)
	{
		m_latency = latency;
	}

	public void setLastRoundEndTime(long time)
	{
		m_lastRoundEndTime = time;
	}

	public long lastRoundEndTime()
	{
		return m_lastRoundEndTime;
	}

	/** Interfaces after the max one are not kept. */
	public synchronized void addTrafficMeasurement(WeFiDataConnectionType type, TrafficMeasurement measurement)
	{
		// Compares enum declaration order. With maxType at ordinal 2, types at ordinals 0, 1 and 2
		// are stored and later ones are dropped silently, so lastTraffic returns null for them.
		if (type.ordinal() <= m_maxType.ordinal())
		{
			m_traffic.put(type, measurement);
		}
	}

	public synchronized TrafficMeasurement lastTraffic(WeFiDataConnectionType type)
	{
		return m_traffic.get(type);
	}

	@Override
	public synchronized String toString()
	{
		return "{stayOnCell=" + m_stayingOnCell + ", inet=" + m_inetRes + ", latency=" + m_latency + ", roundEnd=" + m_lastRoundEndTime + ", traffic=" + m_traffic + "}";
	}
}
