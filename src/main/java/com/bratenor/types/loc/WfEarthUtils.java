/*
 * Haversine distance on a sphere of the mean earth radius in meters; the degree inputs are
 * converted to radians inside.
 */
package com.bratenor.types.loc;

/**
 * Distances on the earth's surface.
 */
public class WfEarthUtils
{
	private static final double EARTH_RADIUS_METERS = 6371008.8;

	/** Great-circle (haversine) distance between two points given in degrees. */
	public static double DistanceInMeters(double lat1, double lng1, double lat2, double lng2)
	{
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// The min(1, ...) stops rounding from pushing sqrt(a) above 1, where asin would give NaN.
		// Antipodal points give a near 1 and about 6371008.8 * pi, roughly 20,015 km.
		return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1, Math.sqrt(a)));
	}
}
