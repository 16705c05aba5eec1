/*
 * Adds a location check on top of the helpers inherited from BaseUtilExt.
 */
package com.bratenor.util.base;

import com.bratenor.ext.util.base.BaseUtilExt;

/**
 * The UI's name for the shared helpers of BaseUtilExt, plus location checks.
 */
public class BaseUtil extends BaseUtilExt
{
	/** True when no fix is known: the location services give 0,0 in that case. */
	public static boolean isNoLocationValues(double latitude, double longitude)
	{
		// Both must be exactly zero; -0.0 equals 0 here too.
		return latitude == 0 && longitude == 0;
	}
}
