/*
 * Receives the OS state object a receiver has just updated.
 */
package com.bratenor.engine.os.events;

/**
 * Takes the OS state after each change the OS events made.
 */
public interface OsStateSetter
{
	void setOsState(OSState osState);
}
