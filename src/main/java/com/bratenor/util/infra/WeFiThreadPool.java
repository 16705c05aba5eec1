/*
 * Schedules one-shot tasks on a static daemon Timer.
 */
package com.bratenor.util.infra;

import java.util.Timer;

/**
 * Runs WeFiTimerTasks after a delay, on one timer thread.
 */
public class WeFiThreadPool
{
	private static final Timer s_timer = new Timer("WeFiThreadPool", true);

	public static void scheduleOneTimeTask(WeFiTimerTask task, long delayMs)
	{
		// A task that runs long delays every later one.
		s_timer.schedule(task, delayMs);
	}
}
