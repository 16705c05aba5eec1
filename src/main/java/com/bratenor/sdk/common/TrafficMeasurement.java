/*
 * Holds one reading of the interface byte counters with the API used and the time; callers fill it
 * through the setters, check isValid before trusting the counts, and use toString for a one-line
 * log form.
 */
package com.bratenor.sdk.common;

/**
 * Bytes received and sent on a network interface, with when and through which OS API they were
 * read. A negative count (TrafficStats.UNSUPPORTED) makes the measurement invalid.
 */
public class TrafficMeasurement
{
	private long m_rxBytes;
	private long m_txBytes;
	private int m_usedApi;
	private long m_measureTimeMillis;

	public long getRxBytes() { return m_rxBytes; }

	public void setRxBytes(long rxBytes) { m_rxBytes = rxBytes; }

	public long getTxBytes() { return m_txBytes; }

	public void setTxBytes(long txBytes) { m_txBytes = txBytes; }

	public void setUsedApi(int usedApi) { m_usedApi = usedApi; }

	public void setMeasureTimeMillis(long time) { m_measureTimeMillis = time; }

	/**
	 * A count of zero passes and one negative count fails the whole reading, e.g. rx=-1 with
	 * tx=500 gives false.
	 */
	public boolean isValid() { return m_rxBytes >= 0 && m_txBytes >= 0; }

	@Override
	public String toString()
	{
		return "rx=" + m_rxBytes + " tx=" + m_txBytes + " api=" + m_usedApi + " at=" + m_measureTimeMillis;
	}
}
