/*
 * Converts the startup Wi-Fi choice to and from its list index, so the constant order must match
 * the settings list.
 */
package com.bratenor.sdk.common;

/**
 * Whether WeFi turns Wi-Fi on when it starts. value() is the index of the choice in the settings
 * list (R.array.settingWifiOnStartupStr follows this order) and fromInt maps it back.
 */
public enum TurnWiFiOnPref
{
	NEVER, ALWAYS;

	public int value() { return ordinal(); }

	/**
	 * An index outside 0..1 throws ArrayIndexOutOfBoundsException; 1 gives ALWAYS.
	 */
	public static TurnWiFiOnPref fromInt(int value) { return values()[value]; }
}
