/*
 * The callback contract from the AP manager to its owner. It covers a request to disconnect, the
 * picker's choice after each scan, and factories for opaque objects bound either to one BSSID or
 * to an SSID with its beacon and encryption types.
 */
package com.bratenor.core;

import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

/**
 * Hears the AP manager: the next connection it picked after a scan, and its requests.
 */
public interface ApMgrObserverItf
{
	void ApMgr_ShouldDisconnectFromSpot();

	/** nextConn is null when the picker has nothing to do. */
	void onNewScanArrived(ConnPickerItemItf nextConn);

	WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid, WfUnknownItf iface);

	WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType beaconType, Ssid ssid, TEncMode encMode, WfUnknownItf iface);
}
