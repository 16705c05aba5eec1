/*
 * Field-less parcelable whose two parcel directions are both empty, so any field added must be
 * written and read in the same order.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * Version attributes of the SDK service, in answer to a client's query.
 */
public class WeFiSdkServiceVersion extends SdkParcelable
{
	public static final Creator<WeFiSdkServiceVersion> CREATOR = creator(WeFiSdkServiceVersion.class, WeFiSdkServiceVersion::new);

	public WeFiSdkServiceVersion()
	{
	}

	WeFiSdkServiceVersion(Parcel in)
	{
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
	}
}
