/*
 * Parcelable of an availability kind and a recommended access point that has no setters; both may
 * be null, which the no-argument constructor leaves them as, and both travel through the Parcel in
 * declaration order.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * What Wi-Fi the engine sees available around: the most important kind of availability and the
 * access point it recommends.
 */
public class WeFiWiFiAvailability extends SdkParcelable
{
	public static final Creator<WeFiWiFiAvailability> CREATOR = creator(WeFiWiFiAvailability.class, WeFiWiFiAvailability::new);

	private WeFiWiFiAvailabilities m_mostImportant;
	private WeFiAPInfo m_recommendedAccessPoint;

	/** No kind of availability the engine knows of, and no access point to recommend. */
	public WeFiWiFiAvailability()
	{
	}

	/** The kind of availability that matters most, and the access point recommended for it. */
	public WeFiWiFiAvailability(WeFiWiFiAvailabilities mostImportant, WeFiAPInfo recommendedAccessPoint)
	{
		m_mostImportant = mostImportant;
		m_recommendedAccessPoint = recommendedAccessPoint;
	}

	/**
	 * Used by CREATOR; the access point is a nested parcelable read with WeFiAPInfo.CREATOR, after
	 * the enum, matching writeToParcel.
	 */
	WeFiWiFiAvailability(Parcel in)
	{
		m_mostImportant = readEnum(in, WeFiWiFiAvailabilities.values());
		m_recommendedAccessPoint = readObject(in, WeFiAPInfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		writeEnum(out, m_mostImportant);
		writeObject(out, m_recommendedAccessPoint, flags);
	}

	/**
	 * The capitalised accessors return the stored references directly.
	 */
	public WeFiWiFiAvailabilities MostImportant() { return m_mostImportant; }

	public WeFiAPInfo RecommendedAccessPoint() { return m_recommendedAccessPoint; }
}
