/*
 * Handles network-state broadcasts by mapping the network info's detailed state and BSSID to a
 * WiFiState. The result is stored only when it differs from the current state, and only then are
 * the extra data updated.
 */
package com.bratenor.engine.os.events;

import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.types.Bssid;
import com.bratenor.util.infra.PoolExecutor;

/**
 * The Wi-Fi network's state changed: connected (with its BSSID), getting an address or
 * disconnected; other phases are resolved from the supplicant.
 */
class NetworkStateReceiver extends EventReceiver
{
	NetworkStateReceiver(OsContext osCtx, PoolExecutor pool)
	{
		super(osCtx, WifiManager.NETWORK_STATE_CHANGED_ACTION, pool);
	}

	@Override
	protected void handle(Intent intent)
	{
		NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		String bssidText = intent.getStringExtra(WifiManager.EXTRA_BSSID);
		// The BSSID extra is preferred; without it, the Wi-Fi commands are asked for the connected
		// BSSID.
		Bssid bssid = bssidText != null ? Bssid.FromString(bssidText) : m_Cmds.getConnectedBSSID();
		BroadcastWiFiData data;
		// Missing network info gives a null state, which falls through to reading the current
		// Wi-Fi parameters.
		NetworkInfo.DetailedState state = info != null ? info.getDetailedState() : null;
		if (state == NetworkInfo.DetailedState.CONNECTED)
		{
			data = new BroadcastWiFiData(bssid, WiFiState.CONNECTED, "network");
		}
		else if (state == NetworkInfo.DetailedState.OBTAINING_IPADDR)
		{
			data = new BroadcastWiFiData(bssid, WiFiState.OBTAINING_IPADDR, "network");
		}
		else if (state == NetworkInfo.DetailedState.DISCONNECTED)
		{
			// A disconnect always carries a null BSSID, even when the broadcast supplied one.
			data = new BroadcastWiFiData(null, WiFiState.DISCONNECTED, "network");
		}
		else
		{
			// Any other detailed state, such as authenticating, is replaced by the current Wi-Fi
			// parameters.
			data = getWiFiParams();
		}
		// Extra data are set only for a real change, so repeated identical broadcasts cause no
		// further work.
		if (setStateIfNew(data))
		{
			setExtraData(data);
		}
	}
}
