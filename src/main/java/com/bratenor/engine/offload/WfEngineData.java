/*
 * Immutable holder of the engine's connection mode, placed into the offload state as one unit
 * through the state manager's setEngineData.
 */
package com.bratenor.engine.offload;

import com.bratenor.sdk.common.WeFiConnectionModeType;

/**
 * What the engine is doing: its connection mode.
 */
public class WfEngineData
{
	private final WeFiConnectionModeType m_connMode;

	public WfEngineData(WeFiConnectionModeType connMode)
	{
		m_connMode = connMode;
	}

	public WeFiConnectionModeType getConnectionMode()
	{
		return m_connMode;
	}

	@Override
	public String toString()
	{
		return "{connMode=" + m_connMode + "}";
	}
}
