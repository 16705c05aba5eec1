/*
 * Exposes one shared LogChannel named WeFi.Sdk, created once when the class loads.
 */
package com.bratenor.base;

import com.bratenor.util.base.LogChannel;

/**
 * The SDK client's log channel.
 */
public class BaseLogger
{
	private static final LogChannel s_channel = new LogChannel("WeFi.Sdk");

	public static LogChannel getLogger()
	{
		return s_channel;
	}
}
