/*
 * Binds a task to the pool it runs on; submitOnThreadPool queues it there and run wraps the
 * subclass's onRun.
 */
package com.bratenor.util.infra;

import com.bratenor.infra.ers.ErrorReportsMngr;

/**
 * A named task for one of the pools. A fault thrown by onRun is reported, not propagated.
 */
public abstract class WeFiRunnable implements Runnable
{
	private final PoolExecutor m_pool;
	private final String m_name;

	public WeFiRunnable(PoolExecutor pool, String name)
	{
		m_pool = pool;
		m_name = name;
	}

	public abstract void onRun() throws Exception;

	@Override
	public final void run()
	{
		// Throwable is caught, Errors included, so the pool thread goes on to its next task.
		try
		{
			onRun();
		} catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e, " in ", m_name);
		}
	}

	public void submitOnThreadPool()
	{
		m_pool.execute(this);
	}
}
