package com.bratenor.infra;

import android.content.Context;

import com.bratenor.ext.util.infra.WeFiUtilExt;
import com.bratenor.infra.os.factories.OsObjects;

import java.io.File;

/**
 * The process's app object: the engine's or the UI's side, set once when the process starts. It
 * holds the application context and starts the process's OS objects.
 */
public abstract class SingleWeFiApp
{
	private static volatile SingleWeFiApp s_instance;

	private Context m_ctx;

	/** Later calls with the same application context keep the first instance. */
	public static synchronized void init(Context ctx, SingleWeFiApp app)
	{
		Context appCtx = ctx.getApplicationContext();
		if (s_instance != null && s_instance.m_ctx == appCtx)
		{
			return;
		}
		app.m_ctx = appCtx;
		s_instance = app;
		OsObjects.init(appCtx);
	}

	/** null before init. */
	public static SingleWeFiApp getInstance()
	{
		return s_instance;
	}

	public Context App()
	{
		return m_ctx;
	}

	/** The app's private data folder. */
	public File getHomeDir()
	{
		return new File(WeFiUtilExt.getHomeDir(m_ctx));
	}
}
