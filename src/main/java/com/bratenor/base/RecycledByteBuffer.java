/*
 * Reads a whole file into a byte array that grows as needed and is kept across calls, then serves
 * it one byte at a time through hasMore and get. Each readEntireFile call resets the length and
 * the read position.
 */
package com.bratenor.base;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holds a whole file's bytes for reading byte by byte, reusing its array from one read to the
 * next. Files are read to their end, so /proc files (which report no length) work too.
 */
public class RecycledByteBuffer
{
	private byte[] m_bytes = new byte[4096];
	private int m_length;
	private int m_pos;

	public void readEntireFile(File file) throws IOException
	{
		m_length = 0;
		m_pos = 0;
		InputStream in = new FileInputStream(file);
		try
		{
			int n;
			// Reads until end of stream instead of trusting a file length. The buffer is never
			// full when read is called, because it doubles as soon as it fills; for example, after
			// 4096 bytes it grows to 8192.
			while ((n = in.read(m_bytes, m_length, m_bytes.length - m_length)) >= 0)
			{
				m_length += n;
				if (m_length == m_bytes.length)
				{
					byte[] bigger = new byte[2 * m_bytes.length];
					System.arraycopy(m_bytes, 0, bigger, 0, m_length);
					m_bytes = bigger;
				}
			}
		} finally
		{
			in.close();
		}
	}

	public boolean hasMore()
	{
		return m_pos < m_length;
	}

	/** The next byte; IllegalAccessException once all were read. */
	public byte get() throws IllegalAccessException
	{
		if (m_pos >= m_length)
		{
			throw new IllegalAccessException("End of buffer");
		}
		return m_bytes[m_pos++];
	}
}
