package com.bratenor.infra.location;

import android.location.Location;

/**
 * Hears each new location the detector gets.
 */
public interface LocationDetectedListener
{
	void onLocationDetected(Location location);
}
