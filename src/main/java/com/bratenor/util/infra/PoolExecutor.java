/*
 * Each constant owns a fixed-size executor built when the enum loads, with threads named after the
 * constant, made daemon and given the constant's priority; tasks reach it only through execute.
 */
package com.bratenor.util.infra;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's thread pools. Each pool's threads carry the pool's name, so code can tell on which
 * pool it runs. ENGINE_CORE, SDK_TASKS and LOW_PRIORITY run one task at a time, in order.
 */
public enum PoolExecutor
{
	ENGINE_CORE(1, Thread.NORM_PRIORITY),
	SDK_TASKS(1, Thread.NORM_PRIORITY),
	GLOBAL_TASKS(4, Thread.NORM_PRIORITY),
	LOW_PRIORITY(1, Thread.MIN_PRIORITY);

	private final ExecutorService m_executor;

	PoolExecutor(int threads, final int priority)
	{
		final String threadName = name();
		m_executor = Executors.newFixedThreadPool(threads, runnable -> {
			Thread thread = new Thread(runnable, threadName);
			// Daemon threads do not keep the process alive.
			thread.setDaemon(true);
			thread.setPriority(priority);
			return thread;
		});
	}

	void execute(Runnable runnable)
	{
		m_executor.execute(runnable);
	}
}
