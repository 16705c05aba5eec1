/*
 * Parcelable download result; CREATOR is built from the Parcel constructor, so that constructor
 * must read fields in the order and number writeToParcel writes them.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * Overall result of a communication-cache download.
 */
public class WeANDSFCacheDownloadResult extends SdkParcelable
{
	public static final Creator<WeANDSFCacheDownloadResult> CREATOR = creator(WeANDSFCacheDownloadResult.class, WeANDSFCacheDownloadResult::new);

	WeANDSFCacheDownloadResult(Parcel in)
	{
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
	}
}
