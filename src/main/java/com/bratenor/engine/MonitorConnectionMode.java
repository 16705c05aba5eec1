/*
 * A connection mode that overrides only its type and leaves all event handling to
 * BaseConnectionMode. ServiceCmds.setAutoMode installs it when auto mode is turned off.
 */
package com.bratenor.engine;

import com.bratenor.sdk.common.WeFiConnectionModeType;

/**
 * Monitor mode: the engine only watches and measures; it never connects or changes profiles.
 */
public class MonitorConnectionMode extends BaseConnectionMode
{
	public MonitorConnectionMode(EngineContext engineContext)
	{
		super(engineContext);
	}

	@Override
	public WeFiConnectionModeType type()
	{
		return WeFiConnectionModeType.MONITOR;
	}
}
