package com.bratenor.engine.logic;

import android.content.Context;

import com.bratenor.engine.EngineEventsLstnr;

/** TEMP (owner e7): told when the engine's init ends. */
public interface IServiceInitListener
{
	void onInitFinished(Context ctx, EngineEventsLstnr evtLstnr);
}
