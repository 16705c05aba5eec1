/*
 * Parcelable settings sent after init; CREATOR unparcels through the Parcel constructor, so it and
 * writeToParcel must stay in step.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * The WeANDSF settings the service sends a client after init.
 */
public class WeANDSFSetting extends SdkParcelable
{
	public static final Creator<WeANDSFSetting> CREATOR = creator(WeANDSFSetting.class, WeANDSFSetting::new);

	WeANDSFSetting(Parcel in)
	{
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
	}
}
