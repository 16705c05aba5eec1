/*
 * Fills, compares and derives WPA-Enterprise settings for a Wi-Fi profile, including settings
 * built from an OPN and its realm info.
 */
package com.bratenor.infra.os.factories;

import android.net.wifi.WifiConfiguration;

import com.bratenor.sdk.common.WeFiAPInfo.EapConfig;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;

/**
 * Builds and applies WPA-Enterprise (EAP) settings of a Wi-Fi profile.
 */
public interface WiFiEapConfigHandlerItf
{
	void configEapParams(WifiConfiguration wifiConfig, EapConfig eapConfig, String password);

	/**
	 * Tells whether a saved profile already holds the given EAP settings.
	 */
	boolean isSameEapConfig(WifiConfiguration wifiConfig, EapConfig eapConfig);

	/** null when the OPN's authentication type cannot be used or there is no realm info. */
	EapConfig eapConfigForOPN(WeFiOpnInfo opn, WeFiOpnRealmInfo realmInfo);
}
