/*
 * Immutable pair of a log name and a check callback; check only delegates to that callback.
 */
package com.bratenor.monitor.infra;

import android.content.Context;

/**
 * What a monitor service keeps alive: its name for the log and the check it runs each time the
 * service is created or started.
 */
public class SpecificMonitorInfo
{
	/** The check a monitor runs; it decides itself whether to start anything. */
	public interface MonitorCheckItf
	{
		void check(Context ctx);
	}

	private final String m_name;
	private final MonitorCheckItf m_check;

	public SpecificMonitorInfo(String name, MonitorCheckItf check)
	{
		m_name = name;
		m_check = check;
	}

	public String getName()
	{
		return m_name;
	}

	public void check(Context ctx)
	{
		// A null callback passed to the constructor fails here, not at construction.
		m_check.check(ctx);
	}
}
