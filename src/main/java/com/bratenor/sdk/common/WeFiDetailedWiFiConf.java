package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * A Wi-Fi profile of the device with its details, as listed to clients.
 */
public class WeFiDetailedWiFiConf extends SdkParcelable
{
	public static final Creator<WeFiDetailedWiFiConf> CREATOR = creator(WeFiDetailedWiFiConf.class, WeFiDetailedWiFiConf::new);

	WeFiDetailedWiFiConf(Parcel in)
	{
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
	}
}
