/*
 * These calls may arrive off the UI thread, so every tab posts its work there, and a tab leaves
 * empty the calls it shows nothing for.
 */
package com.bratenor.ui.findwifi;

import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;

import java.util.List;

/**
 * A find-Wi-Fi tab: it is handed the hotspots found around the location, the engine's scan and the
 * location.
 */
public interface WeFiFindWiFiBaseFragment
{
	void updateWifiMap(List<WeANDSFSearchResponse> wifiMapList);

	void updateWifiMapByScan(WeFiExtendedState weFiState);

	void onLocationDetected(WeFiLocation location);
}
