package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * The device's Wi-Fi profiles, in answer to a client's profile-list request.
 */
public class WeFiWifiConfiguration extends SdkParcelable
{
	public static final Creator<WeFiWifiConfiguration> CREATOR = creator(WeFiWifiConfiguration.class, WeFiWifiConfiguration::new);

	WeFiWifiConfiguration(Parcel in)
	{
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
	}
}
