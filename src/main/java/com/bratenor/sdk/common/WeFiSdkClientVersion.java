/*
 * Parcelable with no fields: writeToParcel writes nothing and the Parcel constructor reads
 * nothing, so an instance carries no data beyond its type.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * Version of the SDK client library, sent to the service at init.
 */
public class WeFiSdkClientVersion extends SdkParcelable
{
	public static final Creator<WeFiSdkClientVersion> CREATOR = creator(WeFiSdkClientVersion.class, WeFiSdkClientVersion::new);

	public WeFiSdkClientVersion()
	{
	}

	WeFiSdkClientVersion(Parcel in)
	{
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
	}
}
