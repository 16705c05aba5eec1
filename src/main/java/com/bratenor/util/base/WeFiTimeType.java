/*
 * Gives the current time either as epoch milliseconds or shifted to local wall time.
 */
package com.bratenor.util.base;

import java.util.TimeZone;

/**
 * The app's clocks, in milliseconds: GMT (epoch) time and the device's local wall time.
 */
public class WeFiTimeType
{
	public static long currentTimeMillis()
	{
		return System.currentTimeMillis();
	}

	/** Epoch time shifted by the local time zone's offset (daylight saving included). */
	public static long localTimeInMillis()
	{
		long now = System.currentTimeMillis();
		// A zone two hours ahead adds 7200000 ms.
		return now + TimeZone.getDefault().getOffset(now);
	}
}
