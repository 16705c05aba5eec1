/*
 * Writes info, debug and error lines to Android's log under one fixed tag, with no level filter of
 * its own.
 */
package com.bratenor.util.base;

import android.util.Log;

/**
 * A log tag of the SDK's own code.
 */
public class LogChannel
{
	private final String m_tag;

	public LogChannel(String tag)
	{
		m_tag = tag;
	}

	public void i(String msg)
	{
		Log.i(m_tag, msg);
	}

	public void d(String msg)
	{
		Log.d(m_tag, msg);
	}

	public void e(String msg, Object detail)
	{
		// No separator goes between msg and detail.
		Log.e(m_tag, msg + (detail instanceof Throwable ? Log.getStackTraceString((Throwable) detail) : String.valueOf(detail)));
	}
}
