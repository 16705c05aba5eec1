/*
 * A static, class-locked store of error reports. setContext loads the reports already on disk.
 * report logs each fault, then saves a file for a new one or raises the count of the kept one.
 * send hands unreported hits to the Crashlytics interface on a low-priority pool. Until setContext
 * runs, faults are only logged; until init runs, hits pile up and init sends them.
 */
package com.bratenor.infra.ers;

import android.content.Context;

import com.bratenor.common.infra.CrashlyticsInterface;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each fault once, as an ErrorReport file in the process's errors folder; a new hit of a
 * kept fault raises its unreported count. Once a Crashlytics interface is set, the unreported
 * hits are handed to it and counted as reported.
 */
public class ErrorReportsMngr
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.ErrorsReport);
	/** The reports' folder under the app's files. */
	public static final String ERRORS_FOLDER = "errors";

	/**
	 * Null until setContext; while it is null, faults are only logged.
	 */
	private static File s_errorsFolder;
	private static CrashlyticsInterface s_crashlytics;
	private static String s_process = "";
	/**
	 * Keyed by each report's unique id, and read or changed only under the class lock.
	 */
	private static final Map<Long, ErrorReport> s_reports = new HashMap<>();

	/** Opens the errors folder under the app's files and loads the reports kept there. */
	public static synchronized void setContext(Context ctx)
	{
		s_errorsFolder = new File(ctx.getFilesDir(), ERRORS_FOLDER);
		s_errorsFolder.mkdirs();
		// Cleared so that a second setContext holds only what is on disk.
		s_reports.clear();
		File[] files = s_errorsFolder.listFiles();
		if (files != null)
		{
			for (File file : files)
			{
				ErrorReport report = ErrorReport.load(file);
				// Files that fail to load, or that lack an id, are skipped.
				if (report != null && report.getUniqueId() != null)
				{
					s_reports.put(report.getUniqueId(), report);
				}
			}
		}
	}

	/** Sets where reports are sent, and sends those not reported yet. */
	public static synchronized void init(CrashlyticsInterface crashlytics)
	{
		s_crashlytics = crashlytics;
		for (ErrorReport report : new ArrayList<>(s_reports.values()))
		{
			if (report.getUnReportedCount() > 0)
			{
				send(report);
			}
		}
	}

	public static void setProcess(String process)
	{
		s_process = process;
	}

	public static void errorReport(Throwable e, Object... extra)
	{
		report(false, "Error", e, extra);
	}

	public static void developerForcedError(Throwable e, Object... extra)
	{
		report(false, "Developer error", e, extra);
	}

	/** A fault the process may not survive: with block set, the file is written before return. */
	public static void fatalCrashReport(boolean block, Throwable e, Object... extra)
	{
		report(block, "Fatal error", e, extra);
	}

	private static synchronized void report(boolean block, String kind, Throwable e, Object... extra)
	{
		try
		{
			// Example: errorReport(e, " writing ", "eula.txt") in process ui gives "Error in ui:
			// writing eula.txt", then the stack trace on the next line.
			StringBuilder data = new StringBuilder(kind).append(" in ").append(s_process).append(": ");
			for (Object part : extra)
			{
				data.append(part);
			}
			data.append('\n').append(android.util.Log.getStackTraceString(e));
			LOG.e(data);
			if (s_errorsFolder == null)
			{
				return;
			}
			ErrorReport report = new ErrorReport(e);
			// The same fault found again maps to its kept report, whose file is not rewritten.
			ErrorReport kept = s_reports.get(report.getUniqueId());
			if (kept != null)
			{
				kept.increaseUnreportedCount();
				report = kept;
			} else
			{
				report.save(s_errorsFolder, block, data.append('\n'));
				s_reports.put(report.getUniqueId(), report);
			}
			if (s_crashlytics != null)
			{
				send(report);
			}
		} catch (Throwable t)
		{
			LOG.e("errorReport failed: ", t);
		}
	}

	/** Sends on the pool that writes the files, so a report is sent after it is written. */
	private static void send(final ErrorReport report)
	{
		// The interface is captured when the task is queued.
		final CrashlyticsInterface crashlytics = s_crashlytics;
		new WeFiRunnable(PoolExecutor.LOW_PRIORITY, "sendErrorReport")
		{
			@Override
			public void onRun()
			{
				synchronized (ErrorReportsMngr.class)
				{
					// Rechecked under the lock: when several sends are queued for one report, the
					// first reports and resets, and the rest find zero.
					if (report.getUnReportedCount() > 0)
					{
						crashlytics.report(report.toString());
						report.resetUnreportedCount();
					}
				}
			}
		}.submitOnThreadPool();
	}
}
