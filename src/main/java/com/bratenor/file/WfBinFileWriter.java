/*
 * Writes the binary layout described below, either in place through Open or OpenEx, or through
 * Replace, which writes name.tmp and moves it onto name at Close. The file manager passed to
 * Create is not kept; all writes use java.io streams directly.
 */
package com.bratenor.file;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Writes the core's binary files (ap_cache.bin, the behaviour store, its meta file). The layout
 * is shared with WfBinFileReader and WfFileFormat (the UXT pixel record):
 * <ul>
 * <li>all numbers big-endian (most significant byte first), two's complement;</li>
 * <li>int8/byte: 1 byte; boolean: 1 byte, 1 or 0; int32: 4 bytes; int64: 8 bytes;</li>
 * <li>float and double: their IEEE-754 bits as an int32 and an int64;</li>
 * <li>string: int32 byte count of its UTF-8 form, then those bytes; -1 and no bytes for null.</li>
 * </ul>
 */
public class WfBinFileWriter
{
	private DataOutputStream m_out;
	/**
	 * Set only by Replace. A non-null m_temp tells Close to move the finished temp file onto
	 * m_target.
	 */
	private File m_target;
	private File m_temp;

	/** The writer works on the file system itself; mgr is the caller's open manager. */
	public static WfBinFileWriter Create(FileMgrItf mgr)
	{
		return new WfBinFileWriter();
	}

	/** Opens the file to be written from its start; an existing content is dropped. */
	public void Open(String name) throws IOException
	{
		OpenEx(name, TOpenPos.BEGIN);
	}

	public void OpenEx(String name, TOpenPos pos) throws IOException
	{
		// END appends to an existing file and BEGIN truncates it; a missing file is created either
		// way.
		m_out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(name, pos == TOpenPos.END)));
	}

	/**
	 * Writes a new content for the file aside; Close puts it in place of the old one in a single
	 * rename, so the file never holds a partial content.
	 */
	public void Replace(String name) throws IOException
	{
		m_target = new File(name);
		m_temp = new File(name + ".tmp");
		Open(m_temp.getPath());
	}

	public void WriteInt8(byte value) throws IOException
	{
		m_out.writeByte(value);
	}

	public void WriteBoolean(boolean value) throws IOException
	{
		m_out.writeBoolean(value);
	}

	public void WriteInt32(int value) throws IOException
	{
		m_out.writeInt(value);
	}

	public void WriteInt64(long value) throws IOException
	{
		m_out.writeLong(value);
	}

	public void WriteString(String value) throws IOException
	{
		if (value == null)
		{
			m_out.writeInt(-1);
			return;
		}
		byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
		// The count is of UTF-8 bytes, not characters: "é" is written as 2 followed by its 2
		// bytes.
		m_out.writeInt(bytes.length);
		m_out.write(bytes);
	}

	public void Close() throws IOException
	{
		DataOutputStream out = m_out;
		m_out = null;
		if (out != null)
		{
			// The stream is closed, which flushes its buffer, before the move, so the moved file
			// holds every written byte.
			out.close();
		}
		if (m_temp != null)
		{
			File temp = m_temp;
			// Cleared before the move, so a second Close does not try to move again.
			m_temp = null;
			Files.move(temp.toPath(), m_target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
	}
}
