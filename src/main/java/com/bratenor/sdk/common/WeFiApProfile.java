/*
 * Immutable record of one saved-network change, built by the engine and sent to clients as a
 * parcel; all five fields are strings, the BSSID included, and there are only getters.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * A Wi-Fi profile (saved network) that changed on the device: the network, the kind of change
 * and who made it.
 */
public class WeFiApProfile extends SdkParcelable
{
	public static final Creator<WeFiApProfile> CREATOR = creator(WeFiApProfile.class, WeFiApProfile::new);

	private String m_ssid;
	private String m_bssid;
	private String m_encType;
	private String m_change;
	private String m_removedBy;

	/**
	 * Every argument is stored as given; null values are kept and parcel as null.
	 */
	public WeFiApProfile(String ssid, String bssid, String encType, String change, String removedBy)
	{
		m_ssid = ssid;
		m_bssid = bssid;
		m_encType = encType;
		m_change = change;
		m_removedBy = removedBy;
	}

	/**
	 * Reads SSID, BSSID, encryption, change and remover in writeToParcel's order; both methods
	 * must change together.
	 */
	WeFiApProfile(Parcel in)
	{
		m_ssid = in.readString();
		m_bssid = in.readString();
		m_encType = in.readString();
		m_change = in.readString();
		m_removedBy = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(m_ssid);
		out.writeString(m_bssid);
		out.writeString(m_encType);
		out.writeString(m_change);
		out.writeString(m_removedBy);
	}

	public String getSsid() { return m_ssid; }

	public String getBssid() { return m_bssid; }

	public String getEncType() { return m_encType; }

	public String getChange() { return m_change; }

	public String getRemovedBy() { return m_removedBy; }
}
