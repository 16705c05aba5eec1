/*
 * Binds a LogSection to its tag; each level method checks Logger for that section and only then
 * joins the parts and writes them.
 */
package com.bratenor.util.infra.log;

import android.util.Log;

/**
 * A section's logger. Each call takes the parts of one line, joined only when the level is on.
 */
public class LoggerWrapper
{
	private final LogSection m_section;
	private final String m_tag;

	private LoggerWrapper(LogSection section)
	{
		m_section = section;
		m_tag = section.stringValue();
	}

	/**
	 * Builds a new wrapper each call; wrappers hold only the section and tag.
	 */
	public static LoggerWrapper getLogger(LogSection section)
	{
		return new LoggerWrapper(section);
	}

	/** The level below which sections without their own level log nothing. */
	public static int getMinLogLevel()
	{
		return Logger.getDefaultLevel();
	}

	public void v(Object... parts)
	{
		log(Log.VERBOSE, parts);
	}

	public void d(Object... parts)
	{
		log(Log.DEBUG, parts);
	}

	/** Debug line whose parts are only turned into text when debug is on. */
	public void ds(Object... parts)
	{
		log(Log.DEBUG, parts);
	}

	public void i(Object... parts)
	{
		log(Log.INFO, parts);
	}

	public void w(Object... parts)
	{
		log(Log.WARN, parts);
	}

	public void e(Object... parts)
	{
		log(Log.ERROR, parts);
	}

	/**
	 * The stack trace comes from Logger.join, at ERROR level.
	 */
	public void ex(Throwable e)
	{
		log(Log.ERROR, e);
	}

	private void log(int level, Object... parts)
	{
		// Checking first skips the join, and with it every part's toString, for lines that are
		// off.
		if (Logger.isLevelAllowed(m_section, level))
		{
			Log.println(level, m_tag, Logger.join(parts));
		}
	}
}
