/*
 * Two-valued enum marking the two edges of a VoIP call.
 */
package com.bratenor.sdk.common;

/**
 * Start or end of a VoIP call, reported to the engine.
 */
public enum WeFiVoipCallEvent
{
	VOIP_START, VOIP_END
}
