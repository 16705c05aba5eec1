/*
 * Names the traffic limits; each ordinal indexes WfTrafficReduction's limit and counter arrays.
 */
package com.bratenor.core.net.trfc;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * The traffic limits per connection type, indexed 0..TRL_NUMBER_OF_VALUES-1 (the last value is
 * their count, not a limit).
 */
public enum TTrafficReductionLimits
{
	TRL_PACKET_LIMIT_CELL, TRL_CACHE_FILE_LIMIT_CELL, TRL_BEHAVIOR_LIMIT_CELL, TRL_PACKET_LIMIT_WIFI, TRL_CACHE_FILE_LIMIT_WIFI,
	TRL_NUMBER_OF_VALUES;

	public int FromEnumToInt()
	{
		return ordinal();
	}

	public static TTrafficReductionLimits FromIntToEnum(int value) throws WfException
	{
		// values().length is 6, so 5 maps back to TRL_NUMBER_OF_VALUES and only values outside
		// 0..5 throw.
		if (value < 0 || value >= values().length)
		{
			throw new WfException("No traffic reduction limit " + value);
		}
		return values()[value];
	}
}
