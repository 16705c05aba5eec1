/*
 * Connection mode used while the screen is on: it scans every 60 s on Wi-Fi and every 20 s on
 * cellular, and on a screen-off event hands over to the screen-off mode, or to the passive
 * screen-off mode when background connectivity is disabled. Screen-on events leave it as it is.
 */
package com.bratenor.engine;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.sdk.common.WeFiConnectionModeType;

/**
 * Automatic connection while the screen is on: scans often; when the screen turns off the
 * screen-off mode (or the passive one, without background connectivity) takes over.
 */
public class AutoOnScreenOnConnectionMode extends AutoOnBaseConnectionMode
{
	private static final long SCAN_INTERVAL_ON_WIFI = 60000;
	private static final long SCAN_INTERVAL_ON_CELL = 20000;

	public AutoOnScreenOnConnectionMode(EngineContext engineContext, boolean restartIterationOnNextConnect)
	{
		super(engineContext, restartIterationOnNextConnect);
	}

	@Override
	public void onScreenStateChanged(OSState osState)
	{
		if (!osState.screenIsOn())
		{
			if (EnginePrefs.getInstance().getBackgroundConnectivityEnabled())
			{
				// false: the next mode does not restart the iteration on its next connect.
				m_engnCtx.setNextConnMode(new AutoOnScreenOffConnectionMode(m_engnCtx, false));
			}
			else
			{
				m_engnCtx.setNextConnMode(new PassiveAutoOnScreenOffConnectionMode(m_engnCtx));
			}
		}
	}

	@Override
	public WeFiConnectionModeType type()
	{
		return WeFiConnectionModeType.AUTO_ON_SCRN_ON;
	}

	@Override
	protected long getScanIntervalOnWifi()
	{
		return SCAN_INTERVAL_ON_WIFI;
	}

	@Override
	protected long getScanIntervalOnCell()
	{
		return SCAN_INTERVAL_ON_CELL;
	}
}
