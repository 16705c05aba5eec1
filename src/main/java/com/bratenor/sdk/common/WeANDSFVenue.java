/*
 * Parcels exactly like WeANDSFLocation, but its own CREATOR makes it unparcel as a WeANDSFVenue.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * Where a hotspot found by a search stands.
 */
public class WeANDSFVenue extends WeANDSFLocation
{
	public static final Creator<WeANDSFVenue> CREATOR = creator(WeANDSFVenue.class, WeANDSFVenue::new);

	public WeANDSFVenue()
	{
	}

	WeANDSFVenue(Parcel in)
	{
		super(in);
	}
}
