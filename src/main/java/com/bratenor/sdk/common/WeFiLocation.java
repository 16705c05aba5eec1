/*
 * Parcelable subclass of WeANDSFLocation that adds no fields; its Parcel constructor leaves all
 * reading to the superclass.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * A location fix of the device, as the location detector reports it.
 */
public class WeFiLocation extends WeANDSFLocation
{
	public static final Creator<WeFiLocation> CREATOR = creator(WeFiLocation.class, WeFiLocation::new);

	public WeFiLocation()
	{
	}

	WeFiLocation(Parcel in)
	{
		super(in);
	}
}
