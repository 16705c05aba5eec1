/*
 * An immutable location fix. Create turns each has-flag and value pair into a boxed value or null,
 * so an absent speed, bearing or altitude is null in the fields and prints as null in toString.
 */
package uxt;

/**
 * An accurate location fix kept by a UXT pixel; speed, bearing and altitude only where the fix
 * has them.
 */
public class WfUxtPreciseLocation
{
	private final long m_timestamp;
	private final double m_latitude;
	private final double m_longitude;
	private final int m_accuracy;
	private final Float m_speed;
	private final Float m_bearing;
	private final Double m_altitude;

	private WfUxtPreciseLocation(long timestamp, double latitude, double longitude, int accuracy, Float speed, Float bearing, Double altitude)
	{
		m_timestamp = timestamp;
		m_latitude = latitude;
		m_longitude = longitude;
		m_accuracy = accuracy;
		m_speed = speed;
		m_bearing = bearing;
		m_altitude = altitude;
	}

	public static WfUxtPreciseLocation Create(long timestamp, double latitude, double longitude, int accuracyMeters, boolean hasSpeed, float speed,
			boolean hasBearing, float bearing, boolean hasAltitude, double altitude)
	{
		// Each conditional boxes its value when the flag is set; when the flag is clear the field
		// holds null and the value passed in is discarded.
		return new WfUxtPreciseLocation(timestamp, latitude, longitude, accuracyMeters, hasSpeed ? speed : null, hasBearing ? bearing : null,
				hasAltitude ? altitude : null);
	}

	@Override
	public String toString()
	{
		return "PreciseLocation{" + m_timestamp + " " + m_latitude + "," + m_longitude + " acc=" + m_accuracy + " speed=" + m_speed
				+ " bearing=" + m_bearing + " alt=" + m_altitude + "}";
	}
}
