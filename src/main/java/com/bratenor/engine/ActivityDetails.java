/*
 * Plain holder of one opened activity's class name and last-opened time; toString returns the bare
 * name, and null when no name was set.
 */
package com.bratenor.engine;

/**
 * An activity the user opened: its class name and when.
 */
public class ActivityDetails
{
	private String m_name;
	private long m_lastOpenedTime;

	public void setName(String name)
	{
		m_name = name;
	}

	public void setLastOpenedTime(long time)
	{
		m_lastOpenedTime = time;
	}

	public long lastOpenedTime()
	{
		return m_lastOpenedTime;
	}

	/** The name, so LimitedList.containsOne can match it. */
	@Override
	public String toString()
	{
		return m_name;
	}
}
