/*
 * Holds the log levels that LoggerWrapper checks before each line, and joins a line's parts into
 * text.
 */
package com.bratenor.util.infra.log;

import android.util.Log;

import java.util.EnumMap;
import java.util.Map;

/**
 * Per-section log levels (android.util.Log levels). A section without its own level uses the
 * default one.
 */
public class Logger
{
	/**
	 * Volatile because it is read and written without the map's lock.
	 */
	private static volatile int s_defaultLevel = Log.INFO;
	/**
	 * EnumMap has no locking, so every access takes its monitor.
	 */
	private static final Map<LogSection, Integer> s_levels = new EnumMap<>(LogSection.class);

	public static boolean isLevelAllowed(LogSection section, int androidLogLevel)
	{
		Integer level;
		synchronized (s_levels)
		{
			level = s_levels.get(section);
		}
		// With the default INFO (4), a DEBUG (3) line is dropped; after setLevel(WiFi,
		// Log.VERBOSE) WiFi debug lines pass while other sections stay at INFO.
		return androidLogLevel >= (level != null ? level : s_defaultLevel);
	}

	public static void setLevel(LogSection section, int androidLogLevel)
	{
		synchronized (s_levels)
		{
			s_levels.put(section, androidLogLevel);
		}
	}

	public static int getDefaultLevel()
	{
		return s_defaultLevel;
	}

	public static void setDefaultLevel(int androidLogLevel)
	{
		s_defaultLevel = androidLogLevel;
	}

	/** Joins the parts of a log line; a Throwable part becomes its stack trace. */
	static String join(Object... parts)
	{
		StringBuilder sb = new StringBuilder();
		for (Object part : parts)
		{
			sb.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
		}
		return sb.toString();
	}
}
