/*
 * Link states, running from unknown and the radio states through association and address setup to
 * connected.
 */
package com.bratenor.infra.wifi;

/**
 * The engine's view of the Wi-Fi link, resolved from the radio state, the supplicant state and
 * the IP address.
 */
public enum WiFiState
{
	UNKNOWN, DISABLED, DISABLING, ENABLING, DISCONNECTED, DISCONNECTING, ASSOCIATING, OBTAINING_IPADDR, CONNECTED
}
