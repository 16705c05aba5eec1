/*
 * Wraps a zero-filled byte array whose length is fixed at creation.
 */
package com.bratenor.util.lang.lang;

/**
 * A byte buffer of fixed length.
 */
public class WfByteArray
{
	private final byte[] m_array;

	private WfByteArray(int length)
	{
		m_array = new byte[length];
	}

	public static WfByteArray Create(int length)
	{
		return new WfByteArray(length);
	}

	public byte[] GetArray()
	{
		// Hands out the backing array itself, so writes to it change the buffer.
		return m_array;
	}

	public int GetLength()
	{
		return m_array.length;
	}
}
