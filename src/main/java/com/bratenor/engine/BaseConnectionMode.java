/*
 * Base for the engine's connection modes: it receives OS state changes, AP-manager and
 * server-talker callbacks and engine events, and its hooks are empty or only keep bookkeeping on
 * the engine context, so subclasses override what they need. onWiFiStateChanged dispatches by
 * Wi-Fi state to per-state hooks. The protected helpers wrap the OS Wi-Fi commands (connect,
 * disable networks, remove prohibited profiles) and update the engine state's staying-on-cell
 * flag, last connected time and internet result. doPollingActionsOnEngineCore is the periodic
 * tick; it reads traffic at most once per interval.
 */
package com.bratenor.engine;

import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.os.events.OsContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.types.Ssid;

import srvr.ServerTalkerObserverItf;
import srvr.TServerTalkerResult;

import wefi.cl.ReqBehaviorV10;

/**
 * A connection mode of the engine: it hears the OS, the AP manager and the server talker, and
 * decides what the Wi-Fi does. This base only keeps the engine's bookkeeping; the modes decide.
 */
public abstract class BaseConnectionMode implements ApMgrObserverItf, ServerTalkerObserverItf
{
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

	/** How often interface traffic is read at most, in ms. */
	private static final long MEASUREMENT_INTERVAL = 60000;

	/**
	 * The shared engine context; every mode of the same engine gets the same one.
	 */
	protected final EngineContext m_engnCtx;

	protected BaseConnectionMode(EngineContext engineContext)
	{
		m_engnCtx = engineContext;
	}

	public abstract WeFiConnectionModeType type();

	/** The mode has just become the current one. */
	protected void doModeSwitch(EngineContext engineContext)
	{
		LOG.i("doModeSwitch: ", type());
	}

	public void doPollingActionsOnEngineCore(long now)
	{
		// Called on every tick; measurementCheck throttles the reads itself.
		measurementCheck();
	}

	/** Hands a Wi-Fi state change to the hook of that state. */
	public void onWiFiStateChanged(OSState osState)
	{
		WiFiState state = osState.wifiState();
		// States not listed here reach the default and trigger no hook.
		switch (state)
		{
			case ENABLING:
				onEnabling();
				break;
			case DISCONNECTED:
				onDisconnected();
				break;
			case DISABLED:
				onDisabled();
				break;
			case ASSOCIATING:
				onAssociating();
				break;
			case OBTAINING_IPADDR:
				onObtainingIp();
				break;
			case CONNECTED:
				onConnected();
				break;
			default:
				break;
		}
	}

	protected void onEnabling()
	{
		m_engnCtx.setWiFiEnablingTimeNow();
		// Set on enabling so the next scan is marked as the first since Wi-Fi came on.
		m_engnCtx.setFirstScanArrivedAfterWiFiOn(true);
	}

	protected void onDisconnected()
	{
		// Clears the internet result so a result from the lost connection is not kept.
		m_engnCtx.engineState().setInetRes(null);
	}

	protected void onDisabled()
	{
		m_engnCtx.engineState().setInetRes(null);
	}

	protected void onAssociating()
	{
	}

	protected void onObtainingIp()
	{
	}

	/** A network is connected: its internet is tested (and a captive portal logged in to). */
	protected void onConnected()
	{
		// The time is stamped before the test starts; the result comes back through
		// onInternetTestResults.
		m_engnCtx.setLastConnectedTime(WeFiTimeType.currentTimeMillis());
		SingleWeFiApp.getInstance().cmds().doInternetTest();
	}

	public void onDataAvailableChanged(OSState osState)
	{
	}

	public void onScreenStateChanged(OSState osState)
	{
	}

	public void onInternetTestResults(AccessPointItf accessPoint, WeANDSFInternetStatus inetRes)
	{
		m_engnCtx.engineState().setInetRes(inetRes);
	}

	/** Whether measurements go on while the connection has no internet. */
	protected boolean doMeasurementsWhenNoInternet()
	{
		return false;
	}

	// ---- helpers for the modes ----

	/** Removes the saved profiles the prohibited-SSID setting names. */
	protected void removeProhibitedProfiles()
	{
		String prohibited = EnginePrefs.getInstance().getProhibitedSsids();
		// A null or empty setting skips the OS call entirely.
		if (prohibited != null && !prohibited.isEmpty())
		{
			int removed = OsObjects.factory().wifiCmds().removeProhibitedProfiles(prohibited);
			LOG.d("removeProhibitedProfiles: removed ", removed);
		}
	}

	protected void disableAllNetworks()
	{
		// false disables every network; disableAllNetworksExceptCurrent passes true to keep the
		// current one.
		OsObjects.factory().wifiCmds().disableAllNetworks(false);
	}

	protected void disableAllNetworksExceptCurrent()
	{
		OsObjects.factory().wifiCmds().disableAllNetworks(true);
	}

	/** The connection to ap is verified: Wi-Fi is used, not the cell. */
	protected void postSuccessConnect(AccessPointItf ap)
	{
		LOG.i("postSuccessConnect: ", ap);
		m_engnCtx.engineState().setStayingOnCell(false);
		m_engnCtx.setLastConnectedTime(WeFiTimeType.currentTimeMillis());
	}

	/**
	 * Asks the OS to connect to ap (its profile saved with the password or EAP settings) and
	 * records it as the engine's own request; false when the OS refuses.
	 */
	protected boolean connectToWiFi(AccessPointItf ap, String password, boolean userRequested, WeFiAPInfo.EapConfig eapConfig)
	{
		// Taken from the last scan; an AP missing from it is connected as open.
		TEncMode encMode = m_engnCtx.apMan().encModeOf(ap);
		LOG.i("connectToWiFi: ", ap, " enc=", encMode, " userRequested=", userRequested);
		OsContext osCtx = Engine.osContext();
		// No OS context while the engine is stopped; the connect is still requested.
		if (osCtx != null)
		{
			// Recorded before connect is called, so it is already in place when the OS answers.
			osCtx.setLastConnectRequest(ap.GetSsid());
			osCtx.setLastKnownAttemptedMac(ap.GetBssid() != null ? ap.GetBssid().toString() : null);
		}
		return OsObjects.factory().wifiCmds().connect(ap.GetSsid(), encMode, password, eapConfig);
	}

	/** Stays on the cellular network: the Wi-Fi is left as it is until a later decision. */
	protected void stayConnectedToCell()
	{
		LOG.i("stayConnectedToCell");
		m_engnCtx.engineState().setStayingOnCell(true);
	}

	/** No predefined profiles are configured for this build; a later carrier build adds them. */
	protected void createPredefinedProfilesIfNeeded()
	{
		WiFiCommands cmds = OsObjects.factory().wifiCmds();
		LOG.d("createPredefinedProfilesIfNeeded: profiles=", cmds.getConfiguredNets().size());
	}

	/** Reads interface and app traffic when the last reading is older than the interval. */
	protected void measurementCheck()
	{
		long now = WeFiTimeType.currentTimeMillis();
		// Each reading has its own clock: with the last reading at 0, a tick at 59 999 ms reads
		// nothing and one at 60 000 ms reads.
		if (now - m_engnCtx.lastMeasurementCall() >= MEASUREMENT_INTERVAL)
		{
			m_engnCtx.readInterfaceTrafficInfo();
		}
		if (now - m_engnCtx.lastAppMeasurementCall() >= MEASUREMENT_INTERVAL)
		{
			m_engnCtx.readApplicationsTrafficInfo();
		}
	}

	// ---- AP manager ----

	@Override
	public void ApMgr_ShouldDisconnectFromSpot()
	{
	}

	/** Modes that connect override this; the others only watch. */
	@Override
	public void onNewScanArrived(ConnPickerItemItf nextConn)
	{
		LOG.d("onNewScanArrived in ", type(), ": not connecting, got ", nextConn);
	}

	@Override
	public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid, WfUnknownItf iface)
	{
		// No per-BSSID opaque object; ApMgr_CreateSharedOpaque likewise returns none.
		return null;
	}

	@Override
	public WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType beaconType, Ssid ssid, TEncMode encMode, WfUnknownItf iface)
	{
		return null;
	}

	// ---- server talker ----

	@Override
	public void ServerTalker_OnBehaviourRequestSent(ReqBehaviorV10 sentRequest)
	{
	}

	@Override
	public void ServerTalker_OnCommercialRequest(String commercialRequest, boolean isMultipleAcceptedRequests)
	{
	}

	@Override
	public void ServerTalker_OnConnectResult(boolean success, long result, long reason)
	{
	}

	@Override
	public void ServerTalker_OnDownloadedVersionNoLongerAvailable()
	{
	}

	@Override
	public void ServerTalker_OnFinalResult(TServerTalkerResult result)
	{
	}

	@Override
	public void ServerTalker_OnLatencyHost(String latencyHost)
	{
	}

	@Override
	public void ServerTalker_OnLogConfig(long logItemsFlags)
	{
	}

	@Override
	public void ServerTalker_OnNewSessionId(String newSessionId)
	{
	}

	@Override
	public void ServerTalker_OnNewVersionAvailable(String version, long size, TUpdateImportance updateImportanceLevel, String url,
			String updateMessage, int oldLastSeenVersionIndex)
	{
	}

	@Override
	public void ServerTalker_OnScanInterval(int newScanIntervalMSec)
	{
	}

	@Override
	public void ServerTalker_OnVersionDownloadCompleted(boolean success)
	{
	}

	@Override
	public void ServerTalker_OnVersionDownloadProgress(int downloadProgress)
	{
	}

	@Override
	public void ServerTalker_OnVersionDownloadSizeFound(int totalSize)
	{
	}

	@Override
	public void ServerTalker_OnVersionDownloadStart()
	{
	}

	// ---- other engine events ----

	public void sendStatisticsEvent(WeFiStatEventsITF evt)
	{
	}

	public void onScreenLockChanged(boolean keyguardLocked)
	{
	}

	public void onSettingsChanged(SettingsProperties prop, WeFiSettingsData newSettings)
	{
	}

	public void onCellTypeChanged(OSState osState)
	{
	}

	public void onCellServiceStateChanged(OSState osState)
	{
	}

	public void onCellDataActivityChanged(OSState osState)
	{
	}

	public void onCellProviderChanged(boolean cellServiceChanged)
	{
	}

	public void onCellPhoneTypeChanged(OSState osState)
	{
	}

	@Override
	public String toString()
	{
		// String.valueOf turns a null type into "null".
		return String.valueOf(type());
	}
}
