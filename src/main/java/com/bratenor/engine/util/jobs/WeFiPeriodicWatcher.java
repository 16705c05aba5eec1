/*
 * Hands scheduling of the periodic watchdog job to WeFiWatcherJobService, using the caller's
 * context.
 */
package com.bratenor.engine.util.jobs;

import android.content.Context;

/**
 * Keeps the periodic watchdog armed: the JobScheduler job that runs the watchdog every 15 minutes.
 */
public class WeFiPeriodicWatcher
{
	public static void enqueuePeriodicWork(Context context)
	{
		WeFiWatcherJobService.schedulePeriodicJob(context);
	}
}
