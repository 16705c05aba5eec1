/*
 * Each constant carries a fixed negative code from -1 to -6, read back with FromEnumToInt. No
 * method here maps a code back to its constant.
 */
package com.bratenor.types.hes;

/**
 * Why a latency test has no time. The codes are negative, so they share a value with real
 * latencies without being mistaken for one.
 */
public enum TLatencyUnavailability
{
	LUAV_NOT_ALLOWED(-1), LUAV_SKT_ERR_UNKNOWN_HOST(-2), LUAV_SKT_ERR_CONNECT(-3), LUAV_SKT_ERR_TIMEOUT(-4),
	LUAV_SKT_ERR_GENERAL(-5), LUAV_INCOMPLETE_TEST(-6);

	private final int m_code;

	TLatencyUnavailability(int code)
	{
		m_code = code;
	}

	public int FromEnumToInt()
	{
		return m_code;
	}
}
