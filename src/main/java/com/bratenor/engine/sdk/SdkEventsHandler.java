package com.bratenor.engine.sdk;

import com.bratenor.engine.ApListManImpl;
import com.bratenor.engine.Engine;
import com.bratenor.engine.WeFiEngineContext;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.types.core.AccessPointItf;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's side towards its SDK clients: the registered clients and the state they are told.
 */
public class SdkEventsHandler
{
	private final SdkClientsColl m_clnts = new SdkClientsColl();

	public SdkClientsColl sdkClnts()
	{
		return m_clnts;
	}

	/** The engine's current state, read from the Wi-Fi radio, with the access points of its last scan and its last internet test result. */
	public WeFiExtendedState state()
	{
		WeFiExtendedState state = new WeFiExtendedState();
		WiFiCommands wifi = OsObjects.factory().wifiCmds();
		state.setWiFiOn(wifi.isOn());
		state.setWiFiConnected(wifi.isConnected());
		WeFiEngineContext engine = Engine.EngineContext.getEngineContext();
		if (engine != null)
		{
			state.setInetRes(engine.engineState().inetRes());
			ApListManImpl aps = (ApListManImpl) engine.apMan();
			List<WeFiAPInfo> visible = new ArrayList<>();
			for (AccessPointItf ap : aps.apList())
			{
				visible.add(new WeFiAPInfo(ap.GetSsid().toString(), ap.GetBssid().GetBytes(), aps.encModeOf(ap).name(), ap == aps.activeAp(),
						aps.spotPreferences().get(ap.GetSsid().toString())));
			}
			state.setVisibleAPList(visible.toArray(new WeFiAPInfo[0]));
		}
		return state;
	}
}
