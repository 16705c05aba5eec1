/*
 * An immutable value that holds an application name with its received and sent byte counts;
 * nothing here checks the counts or the period they cover.
 */
package com.bratenor.behave;

/**
 * The bytes an application received and sent over a period.
 */
public class ApplicationTraffic
{
	private final String m_appName;
	private final long m_rxBytes;
	private final long m_txBytes;

	public ApplicationTraffic(String appName, long rxBytes, long txBytes)
	{
		m_appName = appName;
		m_rxBytes = rxBytes;
		m_txBytes = txBytes;
	}

	public String GetAppName()
	{
		return m_appName;
	}

	public long GetRxBytes()
	{
		return m_rxBytes;
	}

	public long GetTxBytes()
	{
		return m_txBytes;
	}
}
