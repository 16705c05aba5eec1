/*
 * Mutable latitude/longitude pair that is built only through Create. The setters change a point in
 * place, so a shared instance changes for every holder. Neither value is checked against a range.
 */
package com.bratenor.types.loc;

/**
 * A place on earth, in degrees.
 */
public class WfCoordinates
{
	private double m_latitude;
	private double m_longitude;

	private WfCoordinates(double latitude, double longitude)
	{
		m_latitude = latitude;
		m_longitude = longitude;
	}

	public static WfCoordinates Create(double latitude, double longitude)
	{
		return new WfCoordinates(latitude, longitude);
	}

	public double GetLatitude()
	{
		return m_latitude;
	}

	public double GetLongitude()
	{
		return m_longitude;
	}

	public void SetLatitude(double latitude)
	{
		m_latitude = latitude;
	}

	public void SetLongitude(double longitude)
	{
		m_longitude = longitude;
	}
}
