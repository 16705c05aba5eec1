/*
 * Reads the binary layout that WfBinFileWriter writes. Create binds a file manager and Open checks
 * through it that the file exists. The Read methods must then be called in the order the writer
 * used, and Close ends reading.
 */
package com.bratenor.file;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Reads the core's binary files, in the layout documented at WfBinFileWriter. Reading past the
 * end throws EOFException.
 */
public class WfBinFileReader
{
	/**
	 * Upper bound on a string's byte count, so a corrupt length cannot make ReadString allocate a
	 * huge array.
	 */
	private static final int MAX_STRING_BYTES = 65536;

	private final FileMgrItf m_mgr;
	private DataInputStream m_in;

	private WfBinFileReader(FileMgrItf mgr)
	{
		m_mgr = mgr;
	}

	public static WfBinFileReader Create(FileMgrItf mgr)
	{
		return new WfBinFileReader(mgr);
	}

	/** Throws FileNotFoundException when the file does not exist, IOException when the manager is closed. */
	public void Open(String name) throws IOException
	{
		if (!m_mgr.FileExists(name))
		{
			throw new FileNotFoundException(name);
		}
		m_in = new DataInputStream(new BufferedInputStream(new FileInputStream(name)));
	}

	public byte ReadInt8() throws IOException
	{
		return m_in.readByte();
	}

	public boolean ReadBoolean() throws IOException
	{
		// Any nonzero byte reads as true.
		return m_in.readBoolean();
	}

	public int ReadInt32() throws IOException
	{
		return m_in.readInt();
	}

	public long ReadInt64() throws IOException
	{
		return m_in.readLong();
	}

	public String ReadString() throws IOException
	{
		int length = m_in.readInt();
		// Any negative length, including the writer's -1, reads as null.
		if (length < 0)
		{
			return null;
		}
		if (length > MAX_STRING_BYTES)
		{
			throw new IOException("String of " + length + " bytes: corrupt file");
		}
		byte[] bytes = new byte[length];
		m_in.readFully(bytes);
		return new String(bytes, StandardCharsets.UTF_8);
	}

	public void Close() throws IOException
	{
		DataInputStream in = m_in;
		// Cleared before closing, so a second Close does nothing.
		m_in = null;
		if (in != null)
		{
			in.close();
		}
	}
}
