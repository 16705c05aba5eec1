package com.bratenor.behave.debug;

/**
 * Collects facts for the debug information the engine can send on request.
 */
public interface WfDebugInfoItf
{
	/** Notes that the measurement with this id went into a report. */
	void AddSentMeasureId(long id);
}
