package com.bratenor.types.core;

import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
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
}
