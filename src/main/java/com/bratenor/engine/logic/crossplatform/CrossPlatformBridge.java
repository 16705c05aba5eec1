/*
 * Declares the calls through which the engine starts the portable core and forwards OS events to
 * it. init receives the device's starting state (power supply, screen, Wi-Fi and cell card state,
 * connection mode) together with the observers, cache configuration and traffic limits the core
 * parts need. The event methods and accessors then work on what init built, so init has to run
 * first.
 */
package com.bratenor.engine.logic.crossplatform;

import android.os.PowerManager;

import com.bratenor.behave.WfAuditConnObserverItf;
import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.net.WfFloodgate;
import com.bratenor.core.type.TInitMode;
import com.bratenor.engine.EngineContext;
import com.bratenor.engine.WeFiMeasurementsLstnr;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.types.Bssid;
import com.bratenor.types.TConnMode;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.sys.TCellCardState;
import com.bratenor.types.sys.TDeviceOperationMode;
import com.bratenor.types.sys.TPowerSupply;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.sys.TWiFiCardState;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import cache.WfCacheConfigItf;
import notif.WfNotifDisplayerItf;
import srvr.ServerTalkerObserverItf;
import srvr.WfServerTalker;
import uxt.WfUxtMgr;
import uxt.WfUxtUploaderObserver;

/**
 * The engine's gateway into the portable core: it starts the core's parts with the device's
 * state and hands them the OS events.
 */
public interface CrossPlatformBridge
{
	/**
	 * Any exception thrown while building the core parts goes to the caller. The two limit
	 * listeners are attached to the floodgate's traffic watcher alongside the monthly limit.
	 */
	void init(EngineContext engineContext, TInitMode initMode, ApMgrObserverItf apObserver, ServerTalkerObserverItf serverTalkerObserver,
			WeFiMeasurementsLstnr measurementsLstnr, TDeviceOperationMode devOpMode, TPowerSupply powerSupply, TScreenState screenState,
			TWiFiCardState wifiCardState, TCellCardState cellCardState, TConnMode connMode, WfCacheConfigItf cacheConfig,
			WfNotifDisplayerItf notifDisplayer, String commandInput, WfUxtUploaderObserver uxtUploaderObserver,
			WfAuditConnObserverItf auditConnObserver, long monthlyLimit, WfFloodgate.TrafficWatcher.OnLimitMeetListener smallLimitListener,
			WfFloodgate.TrafficWatcher.OnLimitMeetListener dayLimitListener, PowerManager powerManager) throws Exception;

	/**
	 * Tells the bridge which connection mode the engine switched to. That mode decides whether
	 * later scans lead to an automatic pick.
	 */
	void notifyConnectionModeStatus(WeFiConnectionModeType type, AccessPointItf activeAp);

	/** The user's account in that realm, null when none is known. */
	WeFiOpnRealmInfo getRealmInfo(int realmId);

	/**
	 * A readable form of the traffic floodgate's state, for debug output.
	 */
	String getFloodgateDebugString();

	/**
	 * Called on every Wi-Fi state change with the current OS state. Connect and disconnect
	 * transitions are worked out by comparing consecutive calls.
	 */
	void onWiFiStateChanged(OSState osState);

	/**
	 * Called when new scan results are available. The results themselves are read from the OS; the
	 * state only supplies the connection phase.
	 */
	void onScanReceived(OSState osState);

	void onScreenStateChanged(boolean screenOn);

	/**
	 * Marks the upcoming connection as one the engine did not request, so its connect report names
	 * a foreign establisher.
	 */
	void onForeignConnection(Ssid ssid, Bssid bssid);

	/** Writes the AP cache to the storage now. */
	void saveApCache() throws WfException;

	/** Deletes the stored AP cache. */
	boolean cleanApCache();

	void onLocationChanged(double latitude, double longitude);

	/**
	 * The server talker built by init; null before init has run.
	 */
	WfServerTalker serverTalker();

	/**
	 * The UXT manager built by init; null before init has run.
	 */
	WfUxtMgr uxtMgr();
}
