/*
 * Creates and releases FileMgrItf instances for the core; FileGlobals supplies the implementation.
 */
package com.bratenor.file;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Hands out file managers and takes them back.
 */
public interface FileFactoryItf
{
	FileMgrItf CreateFileMgr() throws WfException;

	/** Closes the manager; it may not be used afterwards. */
	void ReleaseFileMgr(FileMgrItf mgr) throws WfException;
}
