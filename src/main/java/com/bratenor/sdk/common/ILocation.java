/*
 * Exposes only latitude and longitude; callers get no altitude, accuracy or time from it.
 */
package com.bratenor.sdk.common;

/**
 * A geographic position in degrees.
 */
public interface ILocation
{
	double getLatitude();
	double getLongitude();
}
