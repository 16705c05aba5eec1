package com.bratenor.engine.logic;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;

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

	/** TEMP (owner s8): running needs the EULA where it is required. */
	public boolean checkWeFiRunAllowed()
	{
		return !WeFiPrefsDefaults.getInstance().ui_getIsEulaRequired() || isEulaAlreadyApproved(App());
	}

	@Override
	public WeFiCmds cmds()
	{
		return null;
	}
}
