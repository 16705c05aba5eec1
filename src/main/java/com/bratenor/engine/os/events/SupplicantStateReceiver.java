/*
 * Resolves Wi-Fi data from each supplicant state change and passes it through setStateIfNew;
 * setExtraData runs only when that call returns true.
 */
package com.bratenor.engine.os.events;

import android.content.Intent;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiManager;

import com.bratenor.engine.BroadcastWiFiData;
import com.bratenor.util.infra.PoolExecutor;

/**
 * The supplicant moved (scanning, associating, completed, disconnected...).
 */
class SupplicantStateReceiver extends EventReceiver
{
	SupplicantStateReceiver(OsContext osCtx, PoolExecutor pool)
	{
		super(osCtx, WifiManager.SUPPLICANT_STATE_CHANGED_ACTION, pool);
	}

	@Override
	protected void handle(Intent intent)
	{
		SupplicantState supState = intent.getParcelableExtra(WifiManager.EXTRA_NEW_STATE);
		// Without the new-state extra, the data is read with the no-argument getWiFiParams
		// instead.
		BroadcastWiFiData data = supState != null ? getWiFiParams(supState) : getWiFiParams();
		if (setStateIfNew(data))
		{
			setExtraData(data);
		}
	}
}
