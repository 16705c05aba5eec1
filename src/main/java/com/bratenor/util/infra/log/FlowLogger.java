/*
 * Logs flow lines under one fixed tag at info or error level.
 */
package com.bratenor.util.infra.log;

import android.util.Log;

/**
 * The app's flow: one line for each step a user or the system takes (starts, clicks, commands).
 */
public class FlowLogger
{
	private static final String TAG = "WeFi.Flow";

	/**
	 * No section level is checked here, so flow lines always log.
	 */
	public static void i(Object... parts)
	{
		Log.i(TAG, Logger.join(parts));
	}

	public static void e(Object... parts)
	{
		Log.e(TAG, Logger.join(parts));
	}
}
