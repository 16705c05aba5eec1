/*
 * Holds the registry of SDK clients and builds a fresh WeFiExtendedState on every call to state,
 * from the Wi-Fi commands, the engine context and its access point list. Nothing is cached: each
 * call reads the radio, the settings and the AP list anew, so two calls can differ. Without an
 * engine context, only the Wi-Fi on and connected flags are filled in.
 */
package com.bratenor.engine.sdk;

import android.text.format.Formatter;

import com.bratenor.engine.ApListManImpl;
import com.bratenor.engine.Engine;
import com.bratenor.engine.WeFiEngineContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeANDSFApCategories;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiCellInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiWiFiAvailabilities;
import com.bratenor.sdk.common.WeFiWiFiAvailability;
import com.bratenor.sdk.common.WeFiWiFiState;
import com.bratenor.types.core.AccessPointItf;

import java.util.ArrayList;
import java.util.List;

/**
 * The engine's side towards its SDK clients: the registered clients and the state they are told.
 */
public class SdkEventsHandler
{
	/**
	 * One registry per handler; SdkService keeps a single static handler, so every service
	 * instance sees the same clients.
	 */
	private final SdkClientsColl m_clnts = new SdkClientsColl();

	public SdkClientsColl sdkClnts()
	{
		return m_clnts;
	}

	/**
	 * The engine's current state, read from the Wi-Fi radio, with its connection mode, the access
	 * points of its last scan (an operator network's with its realm and the user's account; each
	 * with its affinity, category, captive portal, quality, profile, server id and UGM status), the
	 * active one (with its IP address), its last internet test result, the cell, and, while Wi-Fi
	 * is not connected and the setting is on, the frequently seen network it recommends (SPoC).
	 */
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
			state.setWiFiState(wiFiState(engine.osState().wifiState(), engine.engineState().inetRes()));
			state.setConnectionMode(engine.currConnMode().type());
			state.setActiveCell(new WeFiCellInfo(OsObjects.factory().cellCmds().getNetworkOperatorName(), engine.osState().cellInfo()));
			// An empty availability by default; it is replaced only when the SPoC access point
			// turns up in the list below.
			state.setWiFiAvailability(new WeFiWiFiAvailability());
			ApListManImpl aps = (ApListManImpl) engine.apMan();
			// There is no SPoC while Wi-Fi is connected or the setting is off; otherwise the AP
			// list picks one, told whether open networks are approved.
			AccessPointItf spoc = wifi.isConnected() || !SingleWeFiApp.settingChanger().getWfSPOCSettingEnabled() ? null
					: aps.spocAp(SingleWeFiApp.settingChanger().getWfApproveOpenNetworksEnabled());
			List<WeFiAPInfo> visible = new ArrayList<>();
			for (AccessPointItf ap : aps.apList())
			{
				// Compared by reference against the list's active AP.
				WeFiAPInfo info = new WeFiAPInfo(ap.GetSsid().toString(), ap.GetBssid().GetBytes(), aps.encModeOf(ap).name(), ap == aps.activeAp(),
						aps.spotPreferences().get(ap.GetSsid().toString()));
				info.setAffinity(WeFiApAffinity.valueOf(ap.GetAffinity().name()));
				// The engine's category names carry a CTG_ prefix that the SDK enum lacks, so for
				// a name CTG_X the SDK value X is looked up. Enum.valueOf throws when no constant
				// has that name, as it does for the affinity above.
				info.setCategory(WeANDSFApCategories.valueOf(ap.GetCategory().name().substring("CTG_".length())));
				info.setIsCaptivePortal(ap.IsCaptive());
				info.setWiFiQuality(aps.wiFiQualityOf(ap));
				info.setProfileStatus(aps.profileStatusOf(ap));
				info.setWeFiApId(aps.weFiIdOf(ap));
				info.setUgmStatus(aps.ugmStatusOf(ap));
				WeFiOpnInfo opn = ap.GetOpnDetails();
				if (opn != null)
				{
					opn.setRealmInfo(engine.cpBridge().getRealmInfo(opn.getRealmId()));
					info.setOpnInfo(opn);
				}
				if (ap == aps.activeAp())
				{
					state.setActiveAP(info);
					// The info was already handed to setActiveAP, and the same object is held
					// there, so the address set here shows in the active AP too.
					info.setApIpAddress(Formatter.formatIpAddress(wifi.getIp()));
					// an accept-terms network that the engine does not log in to by itself waits for the user's approval
					state.setUserApprovalForAcceptTerms(opn != null && opn.getIsAcceptTerms() && (opn.getRealmInfo() == null || !opn.getRealmInfo().autoLogin()));
				}
				if (ap == spoc)
				{
					state.setWiFiAvailability(new WeFiWiFiAvailability(WeFiWiFiAvailabilities.SPOC, info));
				}
				visible.add(info);
			}
			// In the AP list's order; an empty list gives an empty array, not null.
			state.setVisibleAPList(visible.toArray(new WeFiAPInfo[0]));
		}
		return state;
	}

	/** The Wi-Fi link as the clients see it: connected, it is the internet test's result. */
	private static WeFiWiFiState wiFiState(WiFiState os, WeANDSFInternetStatus inetRes)
	{
		switch (os)
		{
		// For example, CONNECTED with no test result yet gives CHECKING_INTERNET, with
		// WF_INTERNET_VERIFIED gives INTERNET, and with any other result gives NO_INTERNET. States
		// not listed, such as a disabled radio, give IDLE.
		case CONNECTED:
			return inetRes == null ? WeFiWiFiState.CHECKING_INTERNET
					: inetRes == WeANDSFInternetStatus.WF_INTERNET_VERIFIED ? WeFiWiFiState.INTERNET : WeFiWiFiState.NO_INTERNET;
		case OBTAINING_IPADDR:
			return WeFiWiFiState.DHCP_PHASE;
		case ASSOCIATING:
			return WeFiWiFiState.ASSOCIATING;
		case DISCONNECTED:
		case DISCONNECTING:
			return WeFiWiFiState.SEARCHING;
		default:
			return WeFiWiFiState.IDLE;
		}
	}
}
