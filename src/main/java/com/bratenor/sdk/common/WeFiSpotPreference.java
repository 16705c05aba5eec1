/*
 * Mutable parcelable that starts empty and is filled by setters, then parcelled as three strings
 * and an enum in declaration order.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * The user's preference for one network (SSID, BSSID and encryption), as the UI sends it to the
 * engine and the engine lists it back.
 */
public class WeFiSpotPreference extends SdkParcelable
{
	public static final Creator<WeFiSpotPreference> CREATOR = creator(WeFiSpotPreference.class, WeFiSpotPreference::new);

	private String m_ssid;
	private String m_bssid;
	private String m_encType;
	private WeFiUserPreference m_userPreference;

	public WeFiSpotPreference()
	{
	}

	/**
	 * Reads the fields in the order writeToParcel writes them, with the user preference last
	 * through readEnum.
	 */
	WeFiSpotPreference(Parcel in)
	{
		m_ssid = in.readString();
		m_bssid = in.readString();
		m_encType = in.readString();
		m_userPreference = readEnum(in, WeFiUserPreference.values());
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(m_ssid);
		out.writeString(m_bssid);
		out.writeString(m_encType);
		writeEnum(out, m_userPreference);
	}

	public String getSsid() { return m_ssid; }

	public void setSsid(String ssid) { m_ssid = ssid; }

	/**
	 * The BSSID and encryption type have no getters here; they leave this object only through
	 * writeToParcel.
	 */
	public void setBssid(String bssid) { m_bssid = bssid; }

	public void setEncryptionType(String encType) { m_encType = encType; }

	public WeFiUserPreference getUserPreference() { return m_userPreference; }

	public void setUserPreference(WeFiUserPreference preference) { m_userPreference = preference; }
}
