/*
 * Two plain constants for the Wi-Fi radio being off or on.
 */
package com.bratenor.types.sys;

/**
 * The Wi-Fi radio's state.
 */
public enum TWiFiCardState
{
	WCD_SWITCHED_OFF, WCD_SWITCHED_ON
}
