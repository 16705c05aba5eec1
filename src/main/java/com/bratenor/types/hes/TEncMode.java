/*
 * Four plain constants, from open networks (ENC_NONE) up to WPA with EAP.
 */
package com.bratenor.types.hes;

/**
 * A Wi-Fi network's encryption.
 */
public enum TEncMode
{
	ENC_NONE, ENC_WEP, ENC_WPA_PSK, ENC_WPA_EAP
}
