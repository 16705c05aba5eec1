/*
 * Maps each radio state broadcast to Wi-Fi data and passes it through setStateIfNew; setExtraData
 * follows only when that call returns true.
 */
package com.bratenor.engine.os.events;

import android.content.Intent;
import android.net.wifi.WifiManager;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.util.infra.PoolExecutor;

/**
 * The Wi-Fi radio was switched: off states are taken as they are, an enabled radio is resolved
 * from the supplicant.
 */
class WiFiStateReceiver extends EventReceiver
{
	WiFiStateReceiver(OsContext osCtx, PoolExecutor pool)
	{
		super(osCtx, WifiManager.WIFI_STATE_CHANGED_ACTION, pool);
	}

	@Override
	protected void handle(Intent intent)
	{
		// A missing extra reads as WIFI_STATE_UNKNOWN, and the default case drops it, so such an
		// event changes nothing.
		int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
		BroadcastWiFiData data;
		switch (state)
		{
			case WifiManager.WIFI_STATE_DISABLED:
				// Off and transitional states carry no BSSID, and nothing is read from the
				// supplicant for them.
				data = new BroadcastWiFiData(null, WiFiState.DISABLED, "radio");
				break;
			case WifiManager.WIFI_STATE_DISABLING:
				data = new BroadcastWiFiData(null, WiFiState.DISABLING, "radio");
				break;
			case WifiManager.WIFI_STATE_ENABLING:
				data = new BroadcastWiFiData(null, WiFiState.ENABLING, "radio");
				break;
			case WifiManager.WIFI_STATE_ENABLED:
				// Only an enabled radio is resolved from the current Wi-Fi parameters.
				data = getWiFiParams();
				break;
			default:
				return;
		}
		if (setStateIfNew(data))
		{
			setExtraData(data);
		}
	}
}
