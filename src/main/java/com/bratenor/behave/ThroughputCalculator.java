/*
 * Adds up byte and time deltas from counter readings passed in by the caller, which keeps the
 * previous reading itself. The average is total bytes over total time, and the peak is the largest
 * rate of any single interval. Copy takes all the totals but keeps its own name.
 */
package com.bratenor.behave;

/**
 * Throughput from successive readings of the byte counters, in bytes per second: the average
 * weighted by the time each reading covers, and the highest single reading.
 */
public class ThroughputCalculator
{
	private final String m_name;
	private long m_rxBytes;
	private long m_txBytes;
	private long m_millis;
	private double m_maxRx;
	private double m_maxTx;

	private ThroughputCalculator(String name)
	{
		m_name = name;
	}

	public static ThroughputCalculator Create(String name)
	{
		return new ThroughputCalculator(name);
	}

	/**
	 * Adds the reading rx/tx at timeMillis against the previous one (lastRx/lastTx at lastTime).
	 * A reading with no earlier one, or whose counters went back (a reset), is not counted.
	 */
	public void SetThroughput(long rx, long tx, long timeMillis, long lastTime, long lastRx, long lastTx)
	{
		long millis = timeMillis - lastTime;
		long drx = rx - lastRx;
		long dtx = tx - lastTx;
		// A lastTime of 0 or less means there was no earlier reading, and an interval that is not
		// positive would give a rate that is infinite or negative.
		if (lastTime <= 0 || millis <= 0 || drx < 0 || dtx < 0)
		{
			return;
		}
		m_rxBytes += drx;
		m_txBytes += dtx;
		m_millis += millis;
		// For example, rx of 5000 against lastRx of 1000 over 2000 ms gives 2000 bytes per second.
		m_maxRx = Math.max(m_maxRx, drx * 1000.0 / millis);
		m_maxTx = Math.max(m_maxTx, dtx * 1000.0 / millis);
	}

	public double WAvgRxThrpt()
	{
		// Returns zero before any reading is counted, which avoids division by zero.
		return m_millis == 0 ? 0 : m_rxBytes * 1000.0 / m_millis;
	}

	public double WAvgTxThrpt()
	{
		return m_millis == 0 ? 0 : m_txBytes * 1000.0 / m_millis;
	}

	public double MaxRxThrpt()
	{
		return m_maxRx;
	}

	public double MaxTxThrpt()
	{
		return m_maxTx;
	}

	public void Copy(ThroughputCalculator o)
	{
		m_rxBytes = o.m_rxBytes;
		m_txBytes = o.m_txBytes;
		m_millis = o.m_millis;
		m_maxRx = o.m_maxRx;
		m_maxTx = o.m_maxTx;
	}

	@Override
	public String toString()
	{
		return m_name + "{avgRx=" + WAvgRxThrpt() + ", avgTx=" + WAvgTxThrpt() + ", maxRx=" + m_maxRx + ", maxTx=" + m_maxTx + "}";
	}
}
