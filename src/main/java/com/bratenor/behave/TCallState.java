/*
 * The three call states: idle, an incoming call and an outgoing call.
 */
package com.bratenor.behave;

/**
 * The phone's call state.
 */
public enum TCallState
{
	CST_IDLE, CST_INCOMING_CALL, CST_OUTGOING_CALL
}
