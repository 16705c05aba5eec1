package com.bratenor.engine.logic;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;

/**
 * The engine process's app context: it runs the engine and serves the SDK clients.
 */
public class SingleServiceContext extends SingleWeFiApp
{
	private final boolean m_fromWatchdog;

	public SingleServiceContext()
	{
		this(false);
	}

	public SingleServiceContext(boolean fromWatchdog)
	{
		m_fromWatchdog = fromWatchdog;
	}

	public static SingleServiceContext getInstance()
	{
		return (SingleServiceContext) SingleWeFiApp.getInstance();
	}

	@Override
	protected void onInit()
	{
	}

	@Override
	public WeFiCmds cmds()
	{
		return null;
	}
}
