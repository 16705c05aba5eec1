/*
 * Exposes one static factory whose managers are FileMgr instances that act directly on java.io and
 * java.nio paths. A manager starts closed: Open must be called before its file calls, which
 * otherwise throw IOException. ReleaseFileMgr closes it.
 */
package com.bratenor.file;

import com.bratenor.util.lang.xcpt.WfException;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Hands out the core's file factory, whose managers work on the local file system.
 */
public class FileGlobals
{
	private static final FileFactoryItf s_factory = new FileFactoryItf()
	{
		@Override
		public FileMgrItf CreateFileMgr()
		{
			return new FileMgr();
		}

		@Override
		public void ReleaseFileMgr(FileMgrItf mgr) throws WfException
		{
			if (!(mgr instanceof FileMgr))
			{
				// A manager from any other implementation is rejected rather than closed.
				throw new WfException("Not a file manager of this factory: " + mgr);
			}
			mgr.Close();
		}
	};

	public static FileFactoryItf GetFactory()
	{
		return s_factory;
	}

	private static class FileMgr implements FileMgrItf
	{
		/**
		 * Guarded by the object's lock, which Open, Close and CheckOpen share.
		 */
		private boolean m_open;

		@Override
		public synchronized void Open()
		{
			m_open = true;
		}

		@Override
		public synchronized void Close()
		{
			m_open = false;
		}

		private synchronized void CheckOpen() throws IOException
		{
			if (!m_open)
			{
				throw new IOException("File manager is not open");
			}
		}

		@Override
		public void CopyFile(String src, String dst) throws IOException
		{
			CheckOpen();
			// An existing dst is overwritten, and a missing src throws an IOException.
			Files.copy(new File(src).toPath(), new File(dst).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}

		@Override
		public void DeleteFile(String name) throws IOException
		{
			CheckOpen();
			Files.deleteIfExists(new File(name).toPath());
		}

		@Override
		public boolean FileExists(String name) throws IOException
		{
			CheckOpen();
			// True for directories as well as for files.
			return new File(name).exists();
		}
	}
}
