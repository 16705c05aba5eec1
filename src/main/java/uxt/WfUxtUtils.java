/*
 * Static helpers with no state of their own; the partial-collection flag is read from the shared
 * config on every call.
 */
package uxt;

import conf.WfConfig;

/**
 * UXT helpers: the partial data collection mode, units, the no-location value.
 */
public class WfUxtUtils
{
	/** Config key of the UXT settings the server pushes. */
	public static final String CONFIG_PATH = "/wefi/runtime/uxt";

	/** True when the server asks for partial data (no user presence or call statistics). */
	public static boolean IsPartialDataCollection()
	{
		// A missing value reads as 0, so collection is full unless the server has set a non-zero
		// value.
		return WfConfig.GetInstance().GetInt32(CONFIG_PATH, "partial_data_collection", 0) != 0;
	}

	public static int ConvertToSeconds(long millis)
	{
		// Truncates: 1999 ms gives 1 second.
		return (int) (millis / 1000);
	}

	/** 0,0 stands for no location. */
	public static boolean isNoLocation(double latitude, double longitude)
	{
		return latitude == 0 && longitude == 0;
	}
}
