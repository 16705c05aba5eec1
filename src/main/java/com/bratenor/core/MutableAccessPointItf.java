/*
 * Adds setters for the four details that the AP cache restores, while the BSSID, which serves as
 * the cache key, stays read-only.
 */
package com.bratenor.core;

import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TCategory;
import com.bratenor.util.types.Ssid;

/**
 * An access point whose details can be filled in, e.g. from the AP cache.
 */
public interface MutableAccessPointItf extends AccessPointItf
{
	void SetSsid(Ssid ssid);

	void SetCaptive(boolean captive);

	void SetCategory(TCategory category);

	void SetAffinity(TAffinity affinity);
}
