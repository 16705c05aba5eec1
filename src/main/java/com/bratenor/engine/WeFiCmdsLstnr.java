/*
 * Callback interface with one notification: the engine's connection mode went from prev to curr.
 */
package com.bratenor.engine;

/**
 * Hears what the engine's commands changed.
 */
public interface WeFiCmdsLstnr
{
	void onConnectionModeChanged(BaseConnectionMode prev, BaseConnectionMode curr);
}
