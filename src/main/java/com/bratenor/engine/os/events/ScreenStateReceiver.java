/*
 * Keeps the OS state's screen flag in step with screen on and off broadcasts and reports only real
 * changes, first to the setter and then to the listener.
 */
package com.bratenor.engine.os.events;

import android.content.Intent;

import com.bratenor.infra.WeFiBroadcastReceiver;
import com.bratenor.util.infra.PoolExecutor;

/**
 * The screen turned on or off (one instance per action).
 */
class ScreenStateReceiver extends WeFiBroadcastReceiver
{
	private final OsContext m_osCtx;

	ScreenStateReceiver(OsContext osCtx, String action, PoolExecutor pool)
	{
		super(action, pool);
		m_osCtx = osCtx;
	}

	@Override
	protected void handle(Intent intent)
	{
		// Any action other than ACTION_SCREEN_ON counts as off.
		boolean on = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
		OSState state = m_osCtx.osState();
		// A repeated broadcast for the current screen state is dropped.
		if (state.m_screenOn == on)
		{
			return;
		}
		state.m_screenOn = on;
		m_osCtx.getOsSetter().setOsState(state);
		if (m_osCtx.getOsLstnr() != null)
		{
			m_osCtx.getOsLstnr().onScreenStateChanged(state);
		}
	}
}
