/*
 * Read-only getters for one access point. GetOpnDetails is the one documented as possibly null, so
 * callers check it before they use it.
 */
package com.bratenor.types.core;

import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.types.hes.TCategory;
import com.bratenor.util.types.Ssid;

/**
 * An access point as the core knows it.
 */
public interface AccessPointItf
{
	Bssid GetBssid();

	Ssid GetSsid();

	boolean IsCaptive();

	TCategory GetCategory();

	TAffinity GetAffinity();

	/** The operator-network details, null for an AP of no operator network. */
	WeFiOpnInfo GetOpnDetails();
}
