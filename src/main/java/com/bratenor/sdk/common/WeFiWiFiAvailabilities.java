/*
 * Single-valued enum that WeFiWiFiAvailability keeps as its most important kind.
 */
package com.bratenor.sdk.common;

/**
 * Kind of Wi-Fi availability the engine sees around (SPOC: a spot the user often connects to).
 */
public enum WeFiWiFiAvailabilities
{
	SPOC
}
