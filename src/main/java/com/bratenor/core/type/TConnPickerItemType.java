/*
 * Names what the connection picker chose for the next connection step.
 */
package com.bratenor.core.type;

/**
 * What the connection picker chose: reconnect the current AP, connect a new AP, stay on the
 * cellular network, or nothing left to try in this round.
 */
public enum TConnPickerItemType
{
	ITT_RECONNECT_AP, ITT_NORMAL_AP, ITT_CELLULAR, ITT_CONNECTION_OPTIONS_EXHAUSTED
}
