/*
 * Parcelable candidate network; CREATOR unparcels through the Parcel constructor, which must read
 * fields in the order writeToParcel writes them.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * A candidate network in a prioritize-networks response.
 */
public class WeANDSFNetworkInfo extends SdkParcelable
{
	public static final Creator<WeANDSFNetworkInfo> CREATOR = creator(WeANDSFNetworkInfo.class, WeANDSFNetworkInfo::new);

	WeANDSFNetworkInfo(Parcel in)
	{
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
	}
}
