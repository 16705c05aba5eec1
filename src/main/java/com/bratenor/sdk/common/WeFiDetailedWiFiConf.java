/*
 * Immutable parcelable pair of an SSID and an encryption type, carried in arrays by
 * WeFiWifiConfiguration; the Parcel constructor reads the two strings in the order writeToParcel
 * writes them.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * A Wi-Fi profile of the device with its details, as listed to clients: its SSID and encryption.
 */
public class WeFiDetailedWiFiConf extends SdkParcelable
{
	public static final Creator<WeFiDetailedWiFiConf> CREATOR = creator(WeFiDetailedWiFiConf.class, WeFiDetailedWiFiConf::new);

	private final String m_ssid;
	private final String m_encType;

	public WeFiDetailedWiFiConf(String ssid, String encType)
	{
		m_ssid = ssid;
		m_encType = encType;
	}

	/**
	 * Used by CREATOR; reads the SSID first and then the encryption type, matching writeToParcel.
	 */
	WeFiDetailedWiFiConf(Parcel in)
	{
		m_ssid = in.readString();
		m_encType = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(m_ssid);
		out.writeString(m_encType);
	}

	public String getSsid() { return m_ssid; }

	public String getEncType() { return m_encType; }
}
