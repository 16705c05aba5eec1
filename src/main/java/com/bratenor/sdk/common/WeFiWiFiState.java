/*
 * Seven-valued enum ordered along the connection steps and ending in INTERNET or NO_INTERNET.
 */
package com.bratenor.sdk.common;

/**
 * State of the Wi-Fi connection as the WeFi engine sees it, from idle to a verified internet link.
 */
public enum WeFiWiFiState
{
	IDLE, SEARCHING, ASSOCIATING, DHCP_PHASE, CHECKING_INTERNET, INTERNET, NO_INTERNET
}
