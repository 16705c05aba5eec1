/*
 * Parcelable with no fields; both constructors and writeToParcel are empty, so each instance read
 * from a Parcel is a fresh empty object.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * The engine's current settings, sent to clients with init replies and setting changes.
 */
public class WeFiSettingsData extends SdkParcelable
{
	public static final Creator<WeFiSettingsData> CREATOR = creator(WeFiSettingsData.class, WeFiSettingsData::new);

	public WeFiSettingsData()
	{
	}

	WeFiSettingsData(Parcel in)
	{
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
	}
}
