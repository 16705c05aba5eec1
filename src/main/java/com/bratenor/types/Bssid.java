/*
 * Value type for a six-byte hardware address. FromString parses text into it, toString writes it
 * back in lowercase colon form, and equals and hashCode compare the bytes so instances work as map
 * keys. GetBytes only ever hands out a copy of the array.
 */
package com.bratenor.types;

import java.util.Arrays;

/**
 * An access point's MAC address (BSSID): six bytes, written as "aa:bb:cc:dd:ee:ff".
 */
public class Bssid
{
	/** The BSSID of a connection whose access point is not known. */
	public static final Bssid NULL_BSSID = new Bssid(new byte[6]);

	private final byte[] m_bytes;

	private Bssid(byte[] bytes)
	{
		m_bytes = bytes;
	}

	/** Parses six hex pairs split by ':' or '-'; null for null or any other text. */
	public static Bssid FromString(String text)
	{
		// Length 17 is exactly six pairs and five separators, so wrong-length text fails before
		// any index is read.
		if (text == null || text.length() != 17)
		{
			return null;
		}
		byte[] bytes = new byte[6];
		for (int i = 0; i < 6; i++)
		{
			int hi = Character.digit(text.charAt(3 * i), 16);
			int lo = Character.digit(text.charAt(3 * i + 1), 16);
			// Group i starts at 3*i. The last group has no separator after it, so ':' is assumed
			// there. Mixed separators such as "aa-bb:cc..." pass.
			char sep = i < 5 ? text.charAt(3 * i + 2) : ':';
			if (hi < 0 || lo < 0 || (sep != ':' && sep != '-'))
			{
				return null;
			}
			// For example "3F" gives hi 3 and lo 15, so the byte is 0x3F (63).
			bytes[i] = (byte) (hi << 4 | lo);
		}
		return new Bssid(bytes);
	}

	/** A copy of the six bytes. */
	public byte[] GetBytes()
	{
		return m_bytes.clone();
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof Bssid && Arrays.equals(m_bytes, ((Bssid) o).m_bytes);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(m_bytes);
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder(17);
		for (int i = 0; i < 6; i++)
		{
			if (i > 0)
			{
				sb.append(':');
			}
			// The & 0xF drops the sign bits that shifting a negative byte brings in. Byte 0xAB is
			// -85, >> 4 gives -6, and & 0xF gives 10, written 'a'.
			sb.append(Character.forDigit((m_bytes[i] >> 4) & 0xF, 16)).append(Character.forDigit(m_bytes[i] & 0xF, 16));
		}
		return sb.toString();
	}
}
