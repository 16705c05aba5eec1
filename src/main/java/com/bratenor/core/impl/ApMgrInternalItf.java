/*
 * Extends the public AP manager with the queries the core's own parts need: the connected access
 * point and facts about the last scan.
 */
package com.bratenor.core.impl;

import com.bratenor.core.ApMgrItf;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;

/**
 * The AP manager as the core's own parts see it: the connected access point and the last scan.
 */
public interface ApMgrInternalItf extends ApMgrItf
{
	/** Null when no Wi-Fi access point is connected. */
	AccessPointItf GetConnectedAccessPoint();

	/** The strongest BSSID of the last scan, null without one. */
	Bssid StrongestBssid();

	boolean IsBssidInScan(Bssid bssid);
}
