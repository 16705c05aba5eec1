/*
 * Read-only view of the current Wi-Fi link, so callers take the supplicant state, name, access
 * point and IP without touching WifiInfo.
 */
package com.bratenor.infra.wifi;

import android.net.wifi.SupplicantState;

import com.bratenor.util.types.Ssid;

/**
 * The current Wi-Fi connection as the OS reports it.
 */
public interface WiFiData
{
	SupplicantState getSupplicantState();

	/** null when the OS reports no network or hides its name. */
	Ssid getSsid();

	/** The access point's MAC as the OS writes it, or null. */
	String getBssid();

	/** IPv4 address in the OS's int form; 0 when there is none. */
	int getIpAddress();
}
