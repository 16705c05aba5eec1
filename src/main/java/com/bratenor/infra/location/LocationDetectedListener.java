/*
 * Callback through which location detectors pass each new fix, already converted to a
 * WeFiLocation.
 */
package com.bratenor.infra.location;

import com.bratenor.sdk.common.WeFiLocation;

/**
 * Hears each new location the detector gets.
 */
public interface LocationDetectedListener
{
	void onLocationDetected(WeFiLocation location);
}
