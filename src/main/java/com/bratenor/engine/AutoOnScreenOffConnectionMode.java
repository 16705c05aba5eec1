/*
 * Screen-off variant of the automatic connection mode, using the screen-off scan intervals from
 * EnginePrefs. It creates predefined profiles after the shared mode-switch handling. When the
 * screen turns on, it hands over to the screen-on mode with iteration restart requested.
 */
package com.bratenor.engine;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.sdk.common.WeFiConnectionModeType;

public class AutoOnScreenOffConnectionMode extends AutoOnBaseConnectionMode
{
	public AutoOnScreenOffConnectionMode(EngineContext engineContext, boolean restartIterationOnNextConnect)
	{
		super(engineContext,restartIterationOnNextConnect);
		
	}


	
	
	@Override
	protected void doModeSwitch(EngineContext engineContext) 
	{
		// The shared Wi-Fi state handling runs first, then predefined profiles are created if
		// needed.
		super.doModeSwitch(engineContext);
		
		createPredefinedProfilesIfNeeded();
		
	}
	

	/*
	 * when the screen turns on - switch to the screen-on connection mode.
	 */
	@Override
	public void onScreenStateChanged(OSState osState) 
	{
		// Screen-off events are ignored. On screen-on, other profiles are disabled only if Wi-Fi
		// is connected; the screen-on mode is then queued, and the measurement check runs
		// afterwards.
		if (osState.screenIsOn()){
			
			WiFiCommands wifiCmds = OsObjects.factory().wifiCmds();
			if (wifiCmds.isConnected()) {
				disableAllNetworksExceptCurrent();	
			}
			m_engnCtx.setNextConnMode(new AutoOnScreenOnConnectionMode(m_engnCtx, true));			
			measurementCheck();
		}
	}


	
	

	/* ************************************************************************* */	
	@Override
	public WeFiConnectionModeType type() 
	{
		return WeFiConnectionModeType.AUTO_ON_SCRN_OFF;
	}

	@Override
	protected long getScanIntervalOnWifi() {
		return EnginePrefs.getInstance().getScanIntervalWifiScrnOffMillis();
	}
	
	@Override
	protected long getScanIntervalOnCell() {
		return EnginePrefs.getInstance().getScanIntervalCellScrnOffMillis();
	}	
	


	
	
}
