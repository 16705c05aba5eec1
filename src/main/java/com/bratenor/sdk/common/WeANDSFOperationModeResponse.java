/*
 * Parcelable answer to an operation-mode query; CREATOR is built from the Parcel constructor, so
 * its reads must follow the order and count of writeToParcel's writes.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * The engine's operation mode, in answer to a client's query.
 */
public class WeANDSFOperationModeResponse extends SdkParcelable
{
	public static final Creator<WeANDSFOperationModeResponse> CREATOR = creator(WeANDSFOperationModeResponse.class, WeANDSFOperationModeResponse::new);

	WeANDSFOperationModeResponse(Parcel in)
	{
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
	}
}
