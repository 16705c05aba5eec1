/*
 * Registers for one action and moves each broadcast's work off the main thread onto a pool, where
 * the subclass's handle runs.
 */
package com.bratenor.infra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

/**
 * A receiver registered at run time for one action; each broadcast is handled on the given pool,
 * off the main thread.
 */
public abstract class WeFiBroadcastReceiver extends BroadcastReceiver
{
	private final String m_action;
	private final PoolExecutor m_pool;

	public WeFiBroadcastReceiver(String action, PoolExecutor pool)
	{
		m_action = action;
		m_pool = pool;
	}

	public void register(Context ctx)
	{
		IntentFilter filter = new IntentFilter(m_action);
		// From API 33 a receiver registered at run time must state whether it is exported; not
		// exported keeps other apps' broadcasts out.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
		{
			ctx.registerReceiver(this, filter, Context.RECEIVER_NOT_EXPORTED);
		}
		else
		{
			ctx.registerReceiver(this, filter);
		}
	}

	public void unregister(Context ctx)
	{
		ctx.unregisterReceiver(this);
	}

	@Override
	public final void onReceive(Context context, final Intent intent)
	{
		new WeFiRunnable(m_pool, m_action)
		{
			@Override
			public void onRun() throws Exception
			{
				handle(intent);
			}
		}.submitOnThreadPool();
	}

	/** Runs on the pool for each broadcast. */
	protected abstract void handle(Intent intent) throws Exception;
}
