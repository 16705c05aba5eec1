/*
 * Callback fired once the engine has started, handing over the context and the engine's event
 * listener so the implementer can attach its own listeners.
 */
package com.bratenor.engine.logic;

import android.content.Context;

import com.bratenor.engine.EngineEventsLstnr;

/**
 * Hears that the engine finished its init, to add listeners to its events.
 */
public interface IServiceInitListener
{
	void onInitFinished(Context ctx, EngineEventsLstnr evtLstnr);
}
