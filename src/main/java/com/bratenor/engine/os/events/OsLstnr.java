/*
 * Callbacks the OS event receivers make after they have updated the OS state, so listeners read
 * the new state.
 */
package com.bratenor.engine.os.events;

import com.bratenor.types.Bssid;
import com.bratenor.util.types.Ssid;

/**
 * Hears the OS events once they changed the OS state.
 */
public interface OsLstnr
{
	void onWiFiStateChanged(OSState osState);

	void onScanReceived();

	void onScreenStateChanged(OSState osState);

	/** A network the engine did not ask for is being connected. */
	void onForeignConnection(Ssid ssid, Bssid bssid);
}
