/*
 * Waits for the screen to turn on, then hands over to the screen-on automatic mode.
 */
package com.bratenor.engine;

import com.bratenor.engine.os.events.OSState;
import com.bratenor.sdk.common.WeFiConnectionModeType;

/**
 * Screen off without background connectivity: the engine neither scans nor connects until the
 * screen turns on again.
 */
public class PassiveAutoOnScreenOffConnectionMode extends BaseConnectionMode
{
	public PassiveAutoOnScreenOffConnectionMode(EngineContext engineContext)
	{
		super(engineContext);
	}

	@Override
	public void onScreenStateChanged(OSState osState)
	{
		// Screen-off events are ignored. Only turning the screen on requests the switch and then
		// calls measurementCheck.
		if (osState.screenIsOn())
		{
			m_engnCtx.setNextConnMode(new AutoOnScreenOnConnectionMode(m_engnCtx, true));
			measurementCheck();
		}
	}

	@Override
	public WeFiConnectionModeType type()
	{
		return WeFiConnectionModeType.AUTO_ON_SCRN_OFF;
	}
}
