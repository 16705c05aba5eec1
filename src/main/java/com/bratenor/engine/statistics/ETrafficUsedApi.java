/*
 * Names the OS source of a traffic reading. Each source carries a fixed number, not its ordinal,
 * so the constants can be reordered but their numbers must stay.
 */
package com.bratenor.engine.statistics;

/**
 * The OS source a traffic measurement was read from; getValue() is what the measurement keeps.
 */
public enum ETrafficUsedApi
{
	TrafficStatsApi(1), NetTable_Java(2), IfcTable_Java(3);

	private final int m_value;

	ETrafficUsedApi(int value)
	{
		m_value = value;
	}

	public int getValue()
	{
		return m_value;
	}
}
