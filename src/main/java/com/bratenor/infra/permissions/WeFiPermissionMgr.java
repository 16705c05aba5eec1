/*
 * Decides whether location-gated data may be read. Fine location always suffices, and coarse
 * location also counts below API level Q.
 */
package com.bratenor.infra.permissions;

import android.os.Build;

import com.bratenor.datapolling.permissions.PermissionType;

/**
 * The app's runtime permissions as its features need them.
 */
public class WeFiPermissionMgr
{
	/** Location reads (scan results, cell location) are allowed: fine location, or coarse before Android 10. */
	public static boolean isLocationPermitted()
	{
		// For example, coarse-only access passes on an API 28 device and fails from Q onward.
		return PermissionType.ACCESS_FINE_LOCATION.enabled()
				|| (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && PermissionType.ACCESS_COARSE_LOCATION.enabled());
	}
}
