package com.bratenor.infra;

/**
 * The engine's preferences as the behaviour store reads them: the last device tag.
 */
public interface EnginePrefsItf
{
	/** The last tag the user gave the device, null when none. */
	String getLastTag();

	/** How many times in a row that tag was given. */
	int getLastTagTimes();
}
