/*
 * Implements the bridge over several core objects that init creates in the cross-platform storage
 * directory and that every later call shares. Wi-Fi state changes become connect and disconnect
 * edges by remembering the last connected flag, so each core part hears one event per transition.
 * Scans flow from the OS through the AP manager, the AP cache, the behaviour log and the server
 * talker, and may end in an automatic pick. init must run once before any other method, because
 * they all dereference the fields it sets.
 */
package com.bratenor.engine.logic.crossplatform;

import android.os.PowerManager;

import com.bratenor.behave.WfAuditConnObserverItf;
import com.bratenor.behave.WfBehaviorMgr;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.net.WfFloodgate;
import com.bratenor.core.type.TInitMode;
import com.bratenor.engine.ApListManImpl;
import com.bratenor.engine.Engine;
import com.bratenor.engine.EngineContext;
import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.WeFiMeasurementsLstnr;
import com.bratenor.engine.logic.RealmAccounts;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.os.events.OsContext;
import com.bratenor.engine.util.CrossConversion;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.offload.TApType;
import com.bratenor.infra.offload.TCaptiveBypassOwner;
import com.bratenor.infra.offload.TProfileCreator;
import com.bratenor.infra.offload.TWifiConnEstablisher;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import java.io.File;

import cache.ApCache;
import cache.ApCacheItf;
import cache.WfCacheConfigItf;
import notif.WfNotifDisplayerItf;
import srvr.ServerTalkerObserverItf;
import srvr.WfServerTalker;
import uxt.WfUxtMgr;
import uxt.WfUxtUploaderObserver;

/**
 * The engine's bridge to the portable core: it keeps the AP cache in the cross-platform storage,
 * installs the cellular floodgate, feeds scans to the AP manager and asks it for the next
 * connection in automatic mode, and tells the connection audit of connects and disconnects. The
 * Wi-Fi sessions and scans go to the behaviour store, locations and networks to the UXT pixels, and
 * scans ask the server talker for a talk.
 */
public class CrossPlatformBridgeImpl implements CrossPlatformBridge
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

	private EngineContext m_engnCtx;
	private ApMgrObserverItf m_apObserver;
	private ServerTalkerObserverItf m_serverTalkerObserver;
	private WfUxtUploaderObserver m_uxtUploaderObserver;
	private WfAuditConnObserverItf m_auditObserver;
	private ApCacheItf m_apCache;
	private WfFloodgate m_floodgate;
	private WfBehaviorMgr m_behavior;
	private WfUxtMgr m_uxt;
	private WfServerTalker m_serverTalker;
	/**
	 * Written by notifyConnectionModeStatus and read by onScanReceived, which is not synchronized;
	 * volatile makes the latest mode visible across threads.
	 */
	private volatile TConnMode m_connMode;
	/**
	 * Connected flag from the previous Wi-Fi state call; comparing against it produces the connect
	 * and disconnect edges.
	 */
	private boolean m_wifiConnected;
	/**
	 * Set on the first disconnect and never cleared, so every later connect report says a
	 * disconnect has happened since boot.
	 */
	private boolean m_disconnectedSinceBoot;
	/**
	 * Set by onForeignConnection and cleared on disconnect, so it applies only to the next
	 * connect.
	 */
	private boolean m_foreignConnection;

	@Override
	public void init(EngineContext engineContext, TInitMode initMode, ApMgrObserverItf apObserver, ServerTalkerObserverItf serverTalkerObserver,
			WeFiMeasurementsLstnr measurementsLstnr, TDeviceOperationMode devOpMode, TPowerSupply powerSupply, TScreenState screenState,
			TWiFiCardState wifiCardState, TCellCardState cellCardState, TConnMode connMode, WfCacheConfigItf cacheConfig,
			WfNotifDisplayerItf notifDisplayer, String commandInput, WfUxtUploaderObserver uxtUploaderObserver,
			WfAuditConnObserverItf auditConnObserver, long monthlyLimit, WfFloodgate.TrafficWatcher.OnLimitMeetListener smallLimitListener,
			WfFloodgate.TrafficWatcher.OnLimitMeetListener dayLimitListener, PowerManager powerManager) throws Exception
	{
		LOG.i("init: ", initMode, " ", devOpMode, " ", powerSupply, " ", screenState, " ", wifiCardState, " ", cellCardState, " ", connMode);
		m_engnCtx = engineContext;
		m_apObserver = apObserver;
		m_serverTalkerObserver = serverTalkerObserver;
		m_uxtUploaderObserver = uxtUploaderObserver;
		m_auditObserver = auditConnObserver;
		m_connMode = connMode;

		String storage = SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation();
		// The directory must exist before the AP cache, the behaviour store and the UXT files are
		// created in it.
		new File(storage).mkdirs();
		m_apCache = ApCache.Create(storage, cacheConfig);
		m_behavior = new WfBehaviorMgr(storage + "behavior");
		m_uxt = new WfUxtMgr(new File(storage, "uxt"), uxtUploaderObserver);
		// The lambda reads the engine context's state each time it is called, so the server talker
		// sees the current connection type rather than the type at init.
		m_serverTalker = new WfServerTalker(serverTalkerObserver, Engine.eventsLstnr(), m_behavior, engineContext.ugmMngr(),
				() -> connTypeOf(m_engnCtx.osState()));

		// The floodgate gets its screen and connection state before it is published globally, so
		// network code never sees it unset.
		m_floodgate = new WfFloodgate(monthlyLimit, smallLimitListener, dayLimitListener);
		m_floodgate.SetScreenOn(screenState == TScreenState.SST_SCREEN_ON);
		m_floodgate.SetActiveConnType(connTypeOf(engineContext.osState()));
		WfNetGlobals.SetFloodgate(m_floodgate);
	}

	/** The active connection's type. */
	public static TConnType connTypeOf(OSState osState)
	{
		// Connected Wi-Fi wins over cell data. For example, Wi-Fi CONNECTED with cell data up
		// gives CNT_WIFI; Wi-Fi DISCONNECTED with cell data CONNECTED gives CNT_CELL; neither
		// gives CNT_NONE.
		if (osState.wifiState() == WiFiState.CONNECTED)
		{
			return TConnType.CNT_WIFI;
		}
		return osState.cellInfo().isDataAvailable() ? TConnType.CNT_CELL : TConnType.CNT_NONE;
	}

	private ApListManImpl apMan()
	{
		// Assumes the engine's AP manager is an ApListManImpl; any other implementation throws
		// ClassCastException here.
		return (ApListManImpl) m_engnCtx.apMan();
	}

	@Override
	public void notifyConnectionModeStatus(WeFiConnectionModeType type, AccessPointItf activeAp)
	{
		// Stored in converted form because onScanReceived compares it with WCM_AUTOMATIC.
		m_connMode = CrossConversion.fromWeFiConnectionModeType(type);
		LOG.i("notifyConnectionModeStatus: ", type, " -> ", m_connMode, " activeAp=", activeAp);
	}

	/** The realm of the server's realm list, with the user's saved account in it. */
	@Override
	public WeFiOpnRealmInfo getRealmInfo(int realmId)
	{
		return RealmAccounts.fill(m_serverTalker.GetRealm(realmId));
	}

	@Override
	public String getFloodgateDebugString()
	{
		// String.valueOf yields "null" before init instead of throwing.
		return String.valueOf(m_floodgate);
	}

	@Override
	public synchronized void onWiFiStateChanged(OSState osState)
	{
		boolean connected = osState.wifiState() == WiFiState.CONNECTED;
		// The active BSSID is cleared in every non-connected state, including the transitional
		// ones below.
		apMan().setActiveBssid(connected ? osState.activeBssid() : null);
		m_floodgate.SetActiveConnType(connTypeOf(osState));
		// Only the first CONNECTED after a non-connected period counts; repeated CONNECTED events
		// skip both branches.
		if (connected && !m_wifiConnected)
		{
			m_wifiConnected = true;
			// The encryption mode goes to the behaviour store as its enum ordinal, cut to a byte,
			// together with the current GMT time.
			m_behavior.OnWifiConnected(String.valueOf(OsObjects.factory().wifiCmds().getConnectedSSID()), osState.activeBssid(),
					(byte) apMan().encModeOf(apMan().activeAp()).ordinal(), TimeGlobals.GetFactory().GmtTime());
			m_uxt.OnWifiConnected(osState.activeBssid());
			reportConnected(osState);
		}
		else if (!connected && m_wifiConnected && osState.wifiState() != WiFiState.ASSOCIATING
				&& osState.wifiState() != WiFiState.OBTAINING_IPADDR)
		{
			m_wifiConnected = false;
			m_disconnectedSinceBoot = true;
			m_foreignConnection = false;
			m_behavior.OnWifiDisconnected(TimeGlobals.GetFactory().GmtTime());
			m_uxt.OnWifiDisconnected();
			// The audit observer is optional; a null one is skipped here and in reportConnected.
			if (m_auditObserver != null)
			{
				m_auditObserver.AuditConn_OnWifiDisconnected();
			}
		}
	}

	private void reportConnected(OSState osState)
	{
		if (m_auditObserver == null)
		{
			return;
		}
		WiFiCommands cmds = OsObjects.factory().wifiCmds();
		Ssid ssid = cmds.getConnectedSSID();
		OsContext osCtx = Engine.osContext();
		// The connection counts as the engine's only if no foreign mark is set and the connected
		// SSID equals the OS context's last connect request. For example, if the request was
		// "Cafe" and "Cafe" connects, the establisher is WCE_ENGINE; if the mark is set, it is
		// WCE_FOREIGN.
		boolean byEngine = !m_foreignConnection && ssid != null && osCtx != null && ssid.equals(osCtx.lastConnectRequest());
		AccessPointItf ap = apMan().activeAp();
		TApType apType = TApType.APT_UNKNOWN;
		TAffinity affinity = TAffinity.APA_NONE;
		if (ap != null)
		{
			// Captive is checked first, then no encryption means open, and anything else is
			// secured. With no active AP the type stays APT_UNKNOWN and affinity stays APA_NONE.
			apType = ap.IsCaptive() ? TApType.APT_CAPTIVE : apMan().encModeOf(ap) == TEncMode.ENC_NONE ? TApType.APT_OPEN : TApType.APT_SECURED;
			affinity = ap.GetAffinity();
		}
		// Internet is reported as false at connect time. The profile creator follows the same
		// engine/foreign decision as the establisher.
		m_auditObserver.AuditConn_OnWifiConnected(String.valueOf(ssid), String.valueOf(osState.activeBssid()), false,
				byEngine ? TWifiConnEstablisher.WCE_ENGINE : TWifiConnEstablisher.WCE_FOREIGN,
				byEngine ? TProfileCreator.PRC_ENGINE : TProfileCreator.PRC_USER, apType, affinity, TCaptiveBypassOwner.CBO_NONE,
				m_disconnectedSinceBoot);
	}

	/**
	 * A scan is taken into the AP manager (and cache, saved at most once a minute); while Wi-Fi is on but not connecting, in
	 * automatic mode, the AP manager's next pick goes to the observer (the current mode), when
	 * connected only a pick of another network. Nothing is picked while the connection is to be
	 * kept (stay connected, a VoIP call).
	 */
	@Override
	public void onScanReceived(OSState osState)
	{
		WiFiCommands cmds = OsObjects.factory().wifiCmds();
		// Scan results and configured networks are read fresh from the OS each time; the OS state
		// passed in carries none.
		apMan().onScan(cmds.getScanResults(), cmds.getConfiguredNets(), m_apCache, m_engnCtx.ugmMngr());
		try
		{
			// A failed save is only logged, so the rest of the scan handling still runs.
			m_apCache.Sync(false);
		} catch (WfException e)
		{
			LOG.e("AP cache not saved: ", e);
		}
		m_behavior.AddEvent(WfBehaviorMgr.EVT_SCAN, String.valueOf(apMan().apList().size()));
		m_serverTalker.Talk("scan");
		// Every scan clears the first-scan-after-Wi-Fi-on flag.
		m_engnCtx.setFirstScanArrivedAfterWiFiOn(false);
		boolean connected = osState.wifiState() == WiFiState.CONNECTED;
		// A pick is considered only in automatic mode, only when Wi-Fi is exactly CONNECTED or
		// DISCONNECTED (not mid-connect), and only when the service is not keeping the current
		// connection.
		if (m_connMode == TConnMode.WCM_AUTOMATIC && (connected || osState.wifiState() == WiFiState.DISCONNECTED)
				&& !((ServiceCmds) SingleServiceContext.getInstance().cmds()).keepsConnection())
		{
			ConnPickerItemItf next = apMan().pickNext(SingleWeFiApp.settingChanger().getWfApproveOpenNetworksEnabled());
			// While connected, a null pick is dropped so the observer is not told about nothing.
			// While disconnected, even a null pick is passed on.
			if (next != null || !connected)
			{
				m_apObserver.onNewScanArrived(next);
			}
		}
	}

	@Override
	public void onLocationChanged(double latitude, double longitude)
	{
		// The screen flag comes from the engine context's state at the moment the location
		// arrives.
		m_uxt.OnLocation(latitude, longitude, m_engnCtx.osState().screenIsOn());
	}

	@Override
	public WfServerTalker serverTalker()
	{
		return m_serverTalker;
	}

	@Override
	public WfUxtMgr uxtMgr()
	{
		return m_uxt;
	}

	@Override
	public void onScreenStateChanged(boolean screenOn)
	{
		m_floodgate.SetScreenOn(screenOn);
	}

	@Override
	public synchronized void onForeignConnection(Ssid ssid, Bssid bssid)
	{
		// Synchronized with onWiFiStateChanged, so the mark lands either before or after a connect
		// edge, never during one.
		m_foreignConnection = true;
	}

	@Override
	public void saveApCache() throws WfException
	{
		m_apCache.Sync(true);
	}

	@Override
	public boolean cleanApCache()
	{
		// Removes only ap_cache.bin in the current storage directory, leaving m_apCache's contents
		// in memory untouched. File.delete returns false when the file is absent or cannot be
		// removed.
		return new File(SingleServiceContext.getInstance().getCurrentCrossPlatformStorageLocation(), "ap_cache.bin").delete();
	}

	/** A saved Wi-Fi profile as the core sees it: its SSID and encryption. */
	public static WfProfileItf getProfileInfo(final Ssid ssid, final TEncMode encMode)
	{
		// The anonymous profile captures both arguments, so its answers never change.
		return new WfProfileItf()
		{
			@Override
			public Ssid GetSsid()
			{
				return ssid;
			}

			@Override
			public TEncMode GetEncMode()
			{
				return encMode;
			}
		};
	}
}
