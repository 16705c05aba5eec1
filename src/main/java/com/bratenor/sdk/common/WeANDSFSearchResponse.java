/*
 * One found or scanned hotspot: the service fills it with setters and parcels it, and the client
 * reads SSID, BSSIDs and venue back.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * One hotspot found by a search in the vicinity, or seen in a scan: the network and its venue.
 */
public class WeANDSFSearchResponse extends SdkParcelable
{
	public static final Creator<WeANDSFSearchResponse> CREATOR = creator(WeANDSFSearchResponse.class, WeANDSFSearchResponse::new);

	private String m_ssid;
	/**
	 * All BSSIDs are held in one string, unlike the byte array in WeFiAPInfo.
	 */
	private String m_bssids;
	private String m_encType;
	private String m_apIpAddress;
	private int m_networkScore;
	private boolean m_isCaptivePortal;
	private WeANDSFApCategories m_category;
	private WeANDSFVenue m_venue;

	public WeANDSFSearchResponse()
	{
	}

	/**
	 * Reads the eight fields in writeToParcel's order; the venue comes last, so a field added
	 * after it in one method must be added after it in the other.
	 */
	WeANDSFSearchResponse(Parcel in)
	{
		m_ssid = in.readString();
		m_bssids = in.readString();
		m_encType = in.readString();
		m_apIpAddress = in.readString();
		// An int here, while WeFiAPInfo keeps a double; copying a score across needs a cast that
		// drops the fraction, e.g. 7.9 becomes 7.
		m_networkScore = in.readInt();
		m_isCaptivePortal = readBool(in);
		m_category = readEnum(in, WeANDSFApCategories.values());
		m_venue = readObject(in, WeANDSFVenue.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(m_ssid);
		out.writeString(m_bssids);
		out.writeString(m_encType);
		out.writeString(m_apIpAddress);
		out.writeInt(m_networkScore);
		writeBool(out, m_isCaptivePortal);
		writeEnum(out, m_category);
		writeObject(out, m_venue, flags);
	}

	public String getSSID() { return m_ssid; }

	public void setSSID(String ssid) { m_ssid = ssid; }

	public String getBSSIDs() { return m_bssids; }

	public void setBSSIDs(String bssids) { m_bssids = bssids; }

	public void setEncType(String encType) { m_encType = encType; }

	public void setApIpAddress(String apIpAddress) { m_apIpAddress = apIpAddress; }

	public void setNetworkScore(int networkScore) { m_networkScore = networkScore; }

	public void setIsCaptivePortal(boolean isCaptivePortal) { m_isCaptivePortal = isCaptivePortal; }

	public void setCategory(WeANDSFApCategories category) { m_category = category; }

	public WeANDSFVenue getVenue() { return m_venue; }

	/**
	 * The venue is kept by reference, so changes made to it before parcelling are sent too.
	 */
	public void setVenue(WeANDSFVenue venue) { m_venue = venue; }
}
