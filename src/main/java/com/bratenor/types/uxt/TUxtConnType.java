/*
 * Each constant holds a fixed number from 0 to 2, which FromEnumToInt returns for writing into
 * records.
 */
package com.bratenor.types.uxt;

/**
 * A network's kind in the UXT records, written as its number.
 */
public enum TUxtConnType
{
	UCT_NONE(0), UCT_WIFI(1), UCT_CELL(2);

	private final int m_value;

	TUxtConnType(int value)
	{
		m_value = value;
	}

	public int FromEnumToInt()
	{
		return m_value;
	}
}
