/*
 * Gives one entry point to the Wi-Fi and cell command sets, the connectivity, telephony,
 * subscription and location managers, device and cell-identity support, and advertising-id
 * resolution. OsObjects.factory() returns the process's implementation.
 */
package com.bratenor.infra.os.factories;

import android.location.LocationManager;

import com.bratenor.support.cell_identity.WfCellSupportItf;
import com.bratenor.support.cell_identity.WfDeviceSupportItf;

/**
 * The process's OS objects: Wi-Fi and cell commands and the system managers they rest on. Each
 * is made on first use and then kept.
 */
public interface OsObjectsItf
{
	WiFiCommands wifiCmds();

	CellCommands cellCmds();

	ConnectivityMngrItf connectivityMgr();

	TelephonyMngrItf telephonyMgr();

	SubscriptionMgrItf subscriptionMgr();

	LocationManager locationManager();

	WfDeviceSupportItf getDeviceSupport();

	WfCellSupportItf getSupportCellIdentity();

	/** The id given, or when it is empty the device's advertising id (null if limited or unknown). */
	String getAdvertisingId(String id);
}
