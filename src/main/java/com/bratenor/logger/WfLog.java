/*
 * Static logging front end that forwards each message to android.util.Log at the matching
 * priority, but only when the shared mLevel reaches the message's level. CreateCrashReport routes
 * faults of the core to ErrorReportsMngr instead.
 */
package com.bratenor.logger;

import android.util.Log;

import com.bratenor.infra.ers.ErrorReportsMngr;

/**
 * Log of the portable core. mLevel: 1 error, 2 warning, 3 info, 4 debug, 5 noise.
 */
public class WfLog
{
	/**
	 * Shared by all callers. The default 3 passes errors, warnings and info and drops debug and
	 * noise.
	 */
	public static int mLevel = 3;

	public static void Err(String module, CharSequence msg)
	{
		if (mLevel >= 1) Log.e(module, String.valueOf(msg));
	}

	public static void Warn(String module, CharSequence msg)
	{
		if (mLevel >= 2) Log.w(module, String.valueOf(msg));
	}

	public static void Info(String module, CharSequence msg)
	{
		if (mLevel >= 3) Log.i(module, String.valueOf(msg));
	}

	public static void Debug(String module, CharSequence msg)
	{
		if (mLevel >= 4) Log.d(module, String.valueOf(msg));
	}

	public static void Noise(String module, CharSequence msg)
	{
		if (mLevel >= 5) Log.v(module, String.valueOf(msg));
	}

	/** Hands a fault of the core to the error reports. */
	public static void CreateCrashReport(TCrashReportType type, String message, Throwable ex, String parameters)
	{
		// Without a throwable, a new Exception carrying the message is created here, so the report
		// still has a stack trace.
		Throwable error = ex != null ? ex : new Exception(message);
		// Any other type, null included, goes to the plain error report.
		if (type == TCrashReportType.CRT_DEVELOPER)
		{
			ErrorReportsMngr.developerForcedError(error, message, " ", parameters);
		} else
		{
			ErrorReportsMngr.errorReport(error, message, " ", parameters);
		}
	}
}
