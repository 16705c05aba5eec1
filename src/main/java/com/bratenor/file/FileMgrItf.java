/*
 * Defines the core's file operations. In FileGlobals.FileMgr, calls made before Open or after
 * Close throw IOException.
 */
package com.bratenor.file;

import java.io.IOException;

/**
 * The core's access to the file system. It must be opened before use and closed after.
 * File names are full paths.
 */
public interface FileMgrItf
{
	void Open() throws IOException;

	void Close();

	/** Copies src over dst. */
	void CopyFile(String src, String dst) throws IOException;

	/** Deletes the file; a missing file is no error. */
	void DeleteFile(String name) throws IOException;

	boolean FileExists(String name) throws IOException;
}
