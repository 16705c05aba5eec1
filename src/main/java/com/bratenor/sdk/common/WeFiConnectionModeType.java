/*
 * Four-valued enum that WeFiExtendedState keeps as its connection mode and parcels with writeEnum.
 */
package com.bratenor.sdk.common;

/**
 * Connection mode the engine runs in: monitor only, automatic with the screen on or off, or a connection
 * made by someone else (foreign).
 */
public enum WeFiConnectionModeType
{
	MONITOR, FOREIGN, AUTO_ON_SCRN_ON, AUTO_ON_SCRN_OFF
}
