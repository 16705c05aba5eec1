/*
 * Enum pairing each data interface with its ConnectivityManager type constant, fixed at
 * construction and read back through getValue.
 */
package com.bratenor.sdk.common;

import android.net.ConnectivityManager;

/**
 * Data interface a traffic measurement or a network query is about. getValue() is the matching
 * ConnectivityManager network type. The order matters: the engine reads the interfaces in this
 * order and stops after the widest one, so MOBILE stays before WIFI.
 */
public enum WeFiDataConnectionType
{
	MOBILE(ConnectivityManager.TYPE_MOBILE), WIFI(ConnectivityManager.TYPE_WIFI);

	/**
	 * Set once in the constructor and final, so each constant's network type cannot change.
	 */
	private final int m_value;

	WeFiDataConnectionType(int value) { m_value = value; }

	public int getValue() { return m_value; }
}
