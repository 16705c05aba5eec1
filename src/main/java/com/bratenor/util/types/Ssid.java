/*
 * Wraps a network name so it can key sets and maps by its text.
 */
package com.bratenor.util.types;

/**
 * A network name (SSID), compared by its text.
 */
public class Ssid
{
	private final String m_name;

	public Ssid(String name)
	{
		m_name = name;
	}

	@Override
	public boolean equals(Object o)
	{
		// Case-sensitive: "Home" and "home" differ.
		return o instanceof Ssid && m_name.equals(((Ssid) o).m_name);
	}

	@Override
	public int hashCode()
	{
		return m_name.hashCode();
	}

	@Override
	public String toString()
	{
		return m_name;
	}
}
