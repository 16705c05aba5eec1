/*
 * Custom counter operations; value() is the ordinal, so the constant order fixes the numbers sent.
 */
package com.bratenor.sdk.common;

/**
 * Operation on a client's custom counter; value() is what travels in the update intent.
 */
public enum WeANDSFCounterOperation
{
	;

	public int value() { return ordinal(); }
}
