/*
 * Keeps process-wide tallies of Wi-Fi scan requests and acceptances, logging both after each
 * update.
 */
package com.bratenor.infra.os.factories;

import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * Counts the scan requests made to the OS and how many it accepted.
 */
public class WiFiScanCounter
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WiFi);
	private static int s_requested;
	private static int s_accepted;

	/**
	 * Synchronized on the class so the two counters change together. They only grow, and wrap
	 * negative after 2^31 - 1 calls.
	 */
	public static synchronized void setStartScanCount(boolean accepted)
	{
		++s_requested;
		if (accepted)
		{
			++s_accepted;
		}
		LOG.d("startScan requests=", s_requested, ", accepted=", s_accepted);
	}
}
