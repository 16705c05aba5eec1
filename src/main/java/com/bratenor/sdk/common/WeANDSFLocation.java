/*
 * Latitude and longitude pair that answers ILocation and crosses processes as a parcel; subclasses
 * such as WeANDSFVenue reuse its Parcel constructor and writeToParcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * A point on the map: the centre of a hotspot search, and the base of WeANDSFVenue and
 * WeFiLocation.
 */
public class WeANDSFLocation extends SdkParcelable implements ILocation
{
	public static final Creator<WeANDSFLocation> CREATOR = creator(WeANDSFLocation.class, WeANDSFLocation::new);

	private double m_latitude;
	private double m_longitude;

	/**
	 * Both coordinates stay 0.0 until the setters are called.
	 */
	public WeANDSFLocation()
	{
	}

	/**
	 * Reads latitude before longitude, matching writeToParcel; a subclass calls this first and
	 * must read and write its own fields after these two.
	 */
	WeANDSFLocation(Parcel in)
	{
		m_latitude = in.readDouble();
		m_longitude = in.readDouble();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeDouble(m_latitude);
		out.writeDouble(m_longitude);
	}

	@Override
	public double getLatitude() { return m_latitude; }

	public void setLatitude(double latitude) { m_latitude = latitude; }

	@Override
	public double getLongitude() { return m_longitude; }

	public void setLongitude(double longitude) { m_longitude = longitude; }
}
