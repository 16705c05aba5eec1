/*
 * Parcelable wrapper of a WeFiDetailedWiFiConf array, written and read as one typed array.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * The device's Wi-Fi profiles, in answer to a client's profile-list request.
 */
public class WeFiWifiConfiguration extends SdkParcelable
{
	public static final Creator<WeFiWifiConfiguration> CREATOR = creator(WeFiWifiConfiguration.class, WeFiWifiConfiguration::new);

	private final WeFiDetailedWiFiConf[] m_profiles;

	public WeFiWifiConfiguration(WeFiDetailedWiFiConf[] profiles)
	{
		m_profiles = profiles;
	}

	WeFiWifiConfiguration(Parcel in)
	{
		m_profiles = in.createTypedArray(WeFiDetailedWiFiConf.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeTypedArray(m_profiles, flags);
	}

	/**
	 * Returns the held array itself, so changes the caller makes to it show up in later
	 * parcelling.
	 */
	public WeFiDetailedWiFiConf[] getProfiles() { return m_profiles; }
}
