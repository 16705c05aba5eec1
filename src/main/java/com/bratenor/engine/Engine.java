/*
 * Starts and stops the engine, keeping the running instance in static fields. start builds the
 * offload state, the engine context initialised with the OS state it reads, and the OS context
 * whose receivers feed EngineOsLstnr; the AP manager and server talker report to
 * CurrentModeObserver, which forwards each callback to whatever connection mode is current at that
 * moment. stop unregisters the receivers, saves the AP cache and stops location detection. start
 * and stop share the class lock, so they never overlap.
 */
package com.bratenor.engine;

import android.content.Context;
import android.location.Location;

import com.bratenor.core.ApMgrObserverItf;
import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.type.TInitMode;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.offload.WfEngineData;
import com.bratenor.engine.offload.WfOffloadStateMgr;
import com.bratenor.engine.offload.WfUserIdentify;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.engine.os.events.OsContext;
import com.bratenor.engine.os.events.OsLstnr;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.OsRequestLstnr;
import com.bratenor.sdk.common.ILocation;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TBeaconType;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.types.hes.TUpdateImportance;
import com.bratenor.util.base.WeFiTimeType;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import srvr.ServerTalkerObserverItf;
import srvr.TServerTalkerResult;

import wefi.cl.ReqBehaviorV10;

/**
 * Builds and runs the engine in the engine process: the engine context with the OS state read
 * at start, the OS event receivers (handled on the engine thread), the offload state and the
 * events listener. The AP manager's and server talker's observers are the current connection mode.
 */
public class Engine
{
	/** Where the running engine context is found. */
	public static class EngineContext
	{
		/**
		 * Null before start and after stop.
		 */
		public static WeFiEngineContext getEngineContext()
		{
			return s_ctx;
		}
	}

	/**
	 * Volatile, so getters called from other threads without the lock see the latest start or
	 * stop.
	 */
	private static volatile WeFiEngineContext s_ctx;
	private static volatile OsContext s_osCtx;
	private static volatile WfOffloadStateMgr s_offload;
	private static volatile EngineEventsLstnr s_events;

	/** Starts the engine (a running one is stopped first); returns its events listener. */
	public static synchronized EngineEventsLstnr start(Context ctx) throws Exception
	{
		// Any running engine is shut down first, so at most one set of receivers is registered.
		stop();
		EnginePrefs prefs = EnginePrefs.getInstance();
		WfOffloadStateMgr offload = new WfOffloadStateMgr();
		offload.setUserIdentify(new WfUserIdentify(prefs.getWfServerId(), prefs.getInstallationTag()));
		final WeFiEngineContext engine = new WeFiEngineContext(offload);
		// The OS state is read before the receivers are registered, so the engine starts from a
		// snapshot and later changes come as events.
		OSState osState = OSState.read(ctx);
		engine.setOsState(osState);
		EngineEventsLstnr events = new EngineEventsLstnr();
		CurrentModeObserver modeObserver = new CurrentModeObserver(engine);
		// The statics are set before init runs, so getEngineContext and osContext already return
		// the new objects during init and its callbacks.
		s_offload = offload;
		s_osCtx = new OsContext(osState, engine, new EngineOsLstnr(engine, offload));
		s_ctx = engine;
		s_events = events;

		// First run or restart comes from the prefs; the callbacks pass location fixes to the
		// bridge and the offload state, and the offload's engine data follows each change of
		// connection mode.
		engine.init(events, prefs.getFirstRunAfterInstall() ? TInitMode.IMD_FIRST_RUN : TInitMode.IMD_RESTART, modeObserver, modeObserver,
				location -> {
					engine.cpBridge().onLocationChanged(location.getLatitude(), location.getLongitude());
					offload.notifyLocation(new ILocation()
					{
						@Override
						public double getLatitude()
						{
							return location.getLatitude();
						}

						@Override
						public double getLongitude()
						{
							return location.getLongitude();
						}
					});
				}, null, (prev, curr) -> offload.setEngineData(new WfEngineData(curr.type())), () -> 0, null, "", events::onUxtFileUploaded);
		// The mode-change callback fires only on changes, so the mode current after init is
		// recorded here.
		offload.setEngineData(new WfEngineData(engine.currConnMode().type()));
		// The engine's AP manager is an ApListManImpl; it is installed as the core's AP manager
		// and passed to the server talker.
		CoreFactory.SetApMgr((ApListManImpl) engine.apMan());
		engine.cpBridge().serverTalker().Start((ApListManImpl) engine.apMan());
		OsObjects.factory().wifiCmds().setOsRequestLstnr(new ProfilesLstnr());
		// Receivers go last, so no OS event reaches an engine that is only partly set up.
		s_osCtx.registerReceivers(ctx);
		return events;
	}

	public static synchronized void stop()
	{
		if (s_osCtx != null)
		{
			// Unregistered first, so no OS event arrives while the rest is torn down.
			s_osCtx.unregisterReceivers();
		}
		try
		{
			if (s_ctx != null)
			{
				s_ctx.cpBridge().saveApCache();
			}
		} catch (WfException e)
		{
			// A failed cache save is only logged; stop goes on and clears the engine.
			FlowLogger.i("AP cache not saved: ", e);
		}
		if (s_ctx != null && s_ctx.locationDetector() != null)
		{
			s_ctx.locationDetector().stop();
		}
		s_ctx = null;
		s_osCtx = null;
	}

	public static OsContext osContext()
	{
		return s_osCtx;
	}

	public static WfOffloadStateMgr offloadStateMgr()
	{
		return s_offload;
	}

	public static EngineEventsLstnr eventsLstnr()
	{
		return s_events;
	}

	/** Hands the OS events to the bridge, the current mode, the offload state, the engine's events and the SDK clients. */
	private static class EngineOsLstnr implements OsLstnr
	{
		private final WeFiEngineContext m_engine;
		private final WfOffloadStateMgr m_offload;

		EngineOsLstnr(WeFiEngineContext engine, WfOffloadStateMgr offload)
		{
			m_engine = engine;
			m_offload = offload;
		}

		@Override
		public void onWiFiStateChanged(OSState osState)
		{
			// The bridge hears the change first, then the current mode, then the engine listener
			// with the SDK state, then SDK clients by broadcast.
			m_engine.cpBridge().onWiFiStateChanged(osState);
			m_engine.currConnMode().onWiFiStateChanged(osState);
			m_engine.engineLstnr().onWiFiStateChanged(SdkService.events().state());
			SdkService.broadcastWiFiState();
		}

		@Override
		public void onScanReceived()
		{
			m_engine.cpBridge().onScanReceived(m_engine.osState());
			m_engine.engineLstnr().onScanReceived(SdkService.events().state());
			SdkService.broadcastApList();
		}

		@Override
		public void onScreenStateChanged(OSState osState)
		{
			// Offload state and bridge take only the on/off flag; the mode gets the whole OS
			// state.
			m_offload.notifyIsScreenOn(osState.screenIsOn());
			m_engine.cpBridge().onScreenStateChanged(osState.screenIsOn());
			m_engine.currConnMode().onScreenStateChanged(osState);
		}

		@Override
		public void onForeignConnection(Ssid ssid, Bssid bssid)
		{
			m_engine.cpBridge().onForeignConnection(ssid, bssid);
		}
	}

	/**
	 * Profiles may change whenever the OS says so: they are reread each time. The network of a
	 * profile the user deleted is blacklisted for the remove-from-blacklist time, and the changes
	 * go to the engine's events.
	 */
	private static class ProfilesLstnr implements OsRequestLstnr
	{
		@Override
		public void onWiFiProfilesChanged(WeFiApProfile[] profiles)
		{
			FlowLogger.i("Wi-Fi profiles changed: ", profiles.length);
			// Read once for the whole batch; null while stopped, and then no blacklisting happens
			// but the events are still reported.
			WeFiEngineContext engine = s_ctx;
			for (WeFiApProfile profile : profiles)
			{
				// Only profiles the user removed are blacklisted; other removals and changes only
				// go to the events.
				if (engine != null && ProfilesTracker.REMOVED.equals(profile.getChange()) && ProfilesTracker.BY_USER.equals(profile.getRemovedBy()))
				{
					WeFiSpotPreference pref = new WeFiSpotPreference();
					pref.setSsid(profile.getSsid());
					// The blacklist expires after the remove-from-blacklist setting: 3600 s gives
					// now + 3 600 000 ms.
					pref.setUserPreference(WeFiUserPreference.UPRF_BLACKLIST);
					((ApListManImpl) engine.apMan()).spotPreferences().set(pref,
							WeFiTimeType.currentTimeMillis() + SingleWeFiApp.settingChanger().getRemoveFromBlacklistSeconds() * 1000L);
				}
			}
			s_events.onProfilesChanged(SdkService.events().state(), profiles);
		}

		@Override
		public boolean didProfilesChanged()
		{
			// Always true, so profiles are reread on every notification.
			return true;
		}

		@Override
		public void profilesReadDone()
		{
		}
	}

	/** The AP manager's and server talker's observer: whichever connection mode is current. */
	private static class CurrentModeObserver implements ApMgrObserverItf, ServerTalkerObserverItf
	{
		private final WeFiEngineContext m_engine;

		CurrentModeObserver(WeFiEngineContext engine)
		{
			m_engine = engine;
		}

		private BaseConnectionMode mode()
		{
			// Looked up on each call, so a mode switch takes effect without registering a new
			// observer.
			return m_engine.currConnMode();
		}

		@Override
		public void ApMgr_ShouldDisconnectFromSpot()
		{
			mode().ApMgr_ShouldDisconnectFromSpot();
		}

		@Override
		public void onNewScanArrived(ConnPickerItemItf nextConn)
		{
			mode().onNewScanArrived(nextConn);
		}

		@Override
		public WfUnknownItf ApMgr_CreateBssidSpecificOpaque(Bssid bssid, WfUnknownItf iface)
		{
			return mode().ApMgr_CreateBssidSpecificOpaque(bssid, iface);
		}

		@Override
		public WfUnknownItf ApMgr_CreateSharedOpaque(TBeaconType beaconType, Ssid ssid, TEncMode encMode, WfUnknownItf iface)
		{
			return mode().ApMgr_CreateSharedOpaque(beaconType, ssid, encMode, iface);
		}

		@Override
		public void ServerTalker_OnBehaviourRequestSent(ReqBehaviorV10 sentRequest)
		{
			mode().ServerTalker_OnBehaviourRequestSent(sentRequest);
		}

		@Override
		public void ServerTalker_OnCommercialRequest(String commercialRequest, boolean isMultipleAcceptedRequests)
		{
			mode().ServerTalker_OnCommercialRequest(commercialRequest, isMultipleAcceptedRequests);
		}

		@Override
		public void ServerTalker_OnConnectResult(boolean success, long result, long reason)
		{
			mode().ServerTalker_OnConnectResult(success, result, reason);
		}

		@Override
		public void ServerTalker_OnDownloadedVersionNoLongerAvailable()
		{
			mode().ServerTalker_OnDownloadedVersionNoLongerAvailable();
		}

		@Override
		public void ServerTalker_OnFinalResult(TServerTalkerResult result)
		{
			mode().ServerTalker_OnFinalResult(result);
		}

		@Override
		public void ServerTalker_OnLatencyHost(String latencyHost)
		{
			mode().ServerTalker_OnLatencyHost(latencyHost);
		}

		@Override
		public void ServerTalker_OnLogConfig(long logItemsFlags)
		{
			mode().ServerTalker_OnLogConfig(logItemsFlags);
		}

		@Override
		public void ServerTalker_OnNewSessionId(String newSessionId)
		{
			mode().ServerTalker_OnNewSessionId(newSessionId);
		}

		@Override
		public void ServerTalker_OnNewVersionAvailable(String version, long size, TUpdateImportance updateImportanceLevel, String url,
				String updateMessage, int oldLastSeenVersionIndex)
		{
			mode().ServerTalker_OnNewVersionAvailable(version, size, updateImportanceLevel, url, updateMessage, oldLastSeenVersionIndex);
		}

		@Override
		public void ServerTalker_OnScanInterval(int newScanIntervalMSec)
		{
			mode().ServerTalker_OnScanInterval(newScanIntervalMSec);
		}

		@Override
		public void ServerTalker_OnVersionDownloadCompleted(boolean success)
		{
			mode().ServerTalker_OnVersionDownloadCompleted(success);
		}

		@Override
		public void ServerTalker_OnVersionDownloadProgress(int downloadProgress)
		{
			mode().ServerTalker_OnVersionDownloadProgress(downloadProgress);
		}

		@Override
		public void ServerTalker_OnVersionDownloadSizeFound(int totalSize)
		{
			mode().ServerTalker_OnVersionDownloadSizeFound(totalSize);
		}

		@Override
		public void ServerTalker_OnVersionDownloadStart()
		{
			mode().ServerTalker_OnVersionDownloadStart();
		}
	}
}
