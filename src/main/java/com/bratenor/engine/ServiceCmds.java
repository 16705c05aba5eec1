/*
 * Carries out client commands inside the engine process. Work that touches engine objects goes
 * through onEngine onto the engine core pool, and it is dropped when no engine context exists.
 * Internet tests run on the global pool and post their results back through onEngine. Log mail,
 * profile lists, realm saves and the flags run directly on the caller's thread. The stay-connected
 * and VoIP flags are kept here and read through keepsConnection.
 */
package com.bratenor.engine;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.os.RemoteException;

import androidx.core.content.FileProvider;

import com.bratenor.core.net.tests.WfNetworkTestMgr;
import com.bratenor.dish.R;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.EngineSettingChanger;
import com.bratenor.engine.logic.RealmAccounts;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridgeImpl;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.engine.sdk.callback.GetSpeedTestResults;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.ftp.SpeedTestHosts;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiDetailedWiFiConf;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.sdk.common.WeFiVoipCallEvent;
import com.bratenor.sdk.common.WeFiWifiConfiguration;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import cache.findwifi.WfFindWifiException;

/**
 * The engine's commands, run in the engine process. Commands that change the engine run on the
 * engine thread.
 */
public class ServiceCmds implements WeFiCmds
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	private static final int NOTIF_ON = 11;

	private final EngineSettingChanger m_settings = new EngineSettingChanger();
	/**
	 * Volatile because the notify methods and keepsConnection may run on different threads.
	 */
	private volatile boolean m_stayConnected;
	private volatile boolean m_voipCall;

	private static WeFiEngineContext engine()
	{
		// Null when no engine context is set. onEngine and realms check for that.
		return Engine.EngineContext.getEngineContext();
	}

	private static void onEngine(String name, final Runnable task)
	{
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, name)
		{
			@Override
			public void onRun()
			{
				// Checked when the task runs, not when it is queued, so a command queued just
				// before the engine stops is dropped without notice.
				if (engine() != null)
				{
					task.run();
				}
			}
		}.submitOnThreadPool();
	}

	@Override
	public IWefiSettingChanger getSettingChanger()
	{
		return m_settings;
	}

	/** Auto on: the screen's automatic mode; off: monitor mode. */
	@Override
	public void setAutoMode(final boolean on)
	{
		// The preference is stored on the caller's thread right away. The mode change follows
		// later on the engine pool.
		m_settings.setMonitorMode(on ? ProvisionClientMode.ACTIVE_MODE : ProvisionClientMode.MONITOR_MODE);
		onEngine("setAutoMode", () -> {
			WeFiEngineContext ctx = engine();
			BaseConnectionMode next;
			// Off gives monitor mode, and on with the screen lit gives the screen-on mode. With
			// the screen off, the active screen-off mode is chosen only when background
			// connectivity is enabled, and the passive one otherwise.
			if (!on)
			{
				next = new MonitorConnectionMode(ctx);
			}
			else if (ctx.osState().screenIsOn())
			{
				next = new AutoOnScreenOnConnectionMode(ctx, true);
			}
			else if (EnginePrefs.getInstance().getBackgroundConnectivityEnabled())
			{
				next = new AutoOnScreenOffConnectionMode(ctx, true);
			}
			else
			{
				next = new PassiveAutoOnScreenOffConnectionMode(ctx);
			}
			ctx.setNextConnMode(next);
		});
	}

	@Override
	public void setWiFi(boolean on)
	{
		OsObjects.factory().wifiCmds().setWiFiEnabled(on);
	}

	/** Leaves the connected network: its profiles are disabled. */
	@Override
	public void disconnect()
	{
		WiFiCommands cmds = OsObjects.factory().wifiCmds();
		Ssid ssid = cmds.getConnectedSSID();
		if (ssid != null)
		{
			// With no connected SSID there is nothing to leave, and the call does nothing.
			cmds.disableNetBySsid(ssid);
		}
	}

	@Override
	public void doInternetTest()
	{
		internetTest(false);
	}

	/**
	 * Tests the active network's internet off the engine thread (HotspotLogin). A captive network
	 * is marked so, and logged in to when its realm has auto login, or always when forced; the result goes to the
	 * mode, the engine's state and the clients.
	 */
	private void internetTest(final boolean forceLogin)
	{
		// Runs on the global pool because Test and Login block on HTTP, with 10-second timeouts
		// per request. Only the result goes back to the engine pool.
		new WeFiRunnable(PoolExecutor.GLOBAL_TASKS, "internetTest")
		{
			@Override
			public void onRun()
			{
				WeFiEngineContext ctx = engine();
				if (ctx == null)
				{
					return;
				}
				// The active AP is read once, before testing. The result is later reported against
				// this AP even if another AP became active meanwhile.
				final AccessPointItf ap = ctx.apMan().activeAp();
				HotspotLogin login = new HotspotLogin();
				WeANDSFInternetStatus res = login.Test();
				// Assumes apMan is an ApListManImpl. Any other implementation throws
				// ClassCastException here and in the casts further down.
				if (res == WeANDSFInternetStatus.WF_CAPTIVE && ap != null)
				{
					((ApListManImpl) ctx.apMan()).setCaptive(ap);
				}
				WeFiOpnInfo opn = ap == null ? null : ap.GetOpnDetails();
				WeFiOpnRealmInfo realm = opn == null ? null : ctx.cpBridge().getRealmInfo(opn.getRealmId());
				// A forced login skips the realm check, so it also runs with a null realm or a
				// null AP, in which case Login gets a null SSID.
				if (res == WeANDSFInternetStatus.WF_CAPTIVE && (forceLogin || realm != null && realm.autoLogin()))
				{
					res = login.Login(ap == null ? null : ap.GetSsid().toString(), realm);
				}
				final WeANDSFInternetStatus result = res;
				// The result is applied on the engine pool in this order: the current mode, then
				// the broadcast, then the listeners with the SDK state.
				onEngine("internetTestResult", () -> {
					engine().currConnMode().onInternetTestResults(ap, result);
					SdkService.broadcastInternetResult();
					engine().engineLstnr().onInternetResult(SdkService.events().state());
				});
			}
		}.submitOnThreadPool();
	}

	@Override
	public void requestLocation()
	{
		onEngine("requestLocation", () -> engine().locationDetector().start());
	}

	/** The engine's own side has no client to answer (SDK clients ask with their callback): the realms are logged. */
	@Override
	public void requestRealmsList()
	{
		LOG.i("realms: ", realms());
	}

	/** Answers the client with the realms of the server's realm list. */
	public void requestRealmsList(IWeANDSFCallback cb) throws RemoteException
	{
		// Runs on the calling thread, and a RemoteException from the client propagates to the
		// caller.
		cb.onRealmListUpdate(realms());
	}

	/** The running engine's realms with the user's saved accounts in them, none when it is not running. */
	private static List<WeFiOpnRealmInfo> realms()
	{
		WeFiEngineContext engine = engine();
		List<WeFiOpnRealmInfo> realms = engine == null ? new ArrayList<>() : engine.cpBridge().serverTalker().GetRealms();
		for (WeFiOpnRealmInfo realm : realms)
		{
			RealmAccounts.fill(realm);
		}
		return realms;
	}

	/** The engine's own side has no client to answer (SDK clients ask with their callback): the list is logged. */
	@Override
	public void getPreferencesList()
	{
		LOG.i("spot preferences: ", spotPreferences());
	}

	/** Answers the client with the spot preferences the engine keeps. */
	public void getPreferencesList(IWeANDSFCallback cb) throws RemoteException
	{
		cb.onPrefListUpdate(spotPreferences());
	}

	/** Keeps the user's preference for a network while the engine runs. */
	public void setUserPreference(WeFiSpotPreference pref)
	{
		FlowLogger.i("setUserPreference ", pref.getSsid(), " ", pref.getUserPreference());
		WeFiEngineContext engine = engine();
		// Without a running engine the preference is dropped, not queued.
		if (engine != null)
		{
			((ApListManImpl) engine.apMan()).spotPreferences().set(pref, 0);
		}
	}

	/** The running engine's spot preferences, none when it is not running. */
	private static List<WeFiSpotPreference> spotPreferences()
	{
		WeFiEngineContext engine = engine();
		return engine == null ? new ArrayList<>() : ((ApListManImpl) engine.apMan()).spotPreferences().list();
	}

	@Override
	public void setDefaultNotifSettings()
	{
		m_settings.setWfShowOpenNetworkNotif(NOTIF_ON);
		m_settings.setWfShowCaptiveNetworkNotif(NOTIF_ON);
		m_settings.setWfShowOpnNetworkNotif(NOTIF_ON);
		m_settings.setWfShowConnectedWiFiNotif(NOTIF_ON);
	}

	@Override
	public void stopForegroundService()
	{
		// Only logs; nothing is stopped here.
		FlowLogger.i("stopForegroundService");
	}

	@Override
	public void notifyNotificationCleared()
	{
		FlowLogger.i("notification cleared");
	}

	@Override
	public void notifySpocDisplayed()
	{
		FlowLogger.i("SPOC displayed");
	}

	/** After No, the network recommended now is not recommended again. */
	@Override
	public void notifySpocClicked(final WeFiSpocButton button)
	{
		FlowLogger.i("SPOC clicked: ", button);
		// Only the No button changes anything; other buttons are just logged.
		if (button == WeFiSpocButton.SPB_NO)
		{
			onEngine("notifySpocClicked", () -> {
				ApListManImpl aps = (ApListManImpl) engine().apMan();
				// The recommended AP is looked up again on the engine pool, using the
				// approve-open-networks setting. So the one declined is the AP recommended when
				// the task runs, not when the click happened.
				AccessPointItf spoc = aps.spocAp(SingleWeFiApp.settingChanger().getWfApproveOpenNetworksEnabled());
				if (spoc != null)
				{
					aps.declineSpoc(spoc.GetSsid());
				}
			});
		}
	}

	/**
	 * The user's tag of a network (a null domain clears it): kept by the UGM manager, it is the
	 * network's affinity and goes to the server with the next talk; the clients are told whether
	 * it was kept.
	 */
	public void setUgmTag(final String ssid, final WeFiUgmDomain domain)
	{
		onEngine("setUgmTag", () -> {
			TAffinity affinity = UgmManager.affinityOf(domain);
			// The AP list is updated and the server talk started whether or not the tag was kept.
			// Only the broadcast reports whether it was.
			boolean kept = engine().ugmMngr().setTag(ssid, affinity);
			((ApListManImpl) engine().apMan()).setAffinity(new Ssid(ssid), affinity);
			engine().cpBridge().serverTalker().Talk("ugm");
			SdkService.broadcastUgmUpdate(kept);
		});
	}

	@Override
	public void notifyStayConnectedEvent(WeFiStayConnectedEvent event)
	{
		// Any event other than SCE_START clears the flag.
		m_stayConnected = event == WeFiStayConnectedEvent.SCE_START;
		FlowLogger.i("stay connected: ", event);
	}

	/** While stay-connected is on or a VoIP call is in progress, the auto connect keeps the connection. */
	public boolean keepsConnection()
	{
		// Either flag alone is enough, so a VoIP call ending does not end stay-connected.
		return m_stayConnected || m_voipCall;
	}

	@Override
	public void sendStatisticsEvent(final WeFiStatEventsITF event)
	{
		onEngine("sendStatisticsEvent", () -> {
			// The current mode sees the event first, then it is handed to the server talker.
			engine().currConnMode().sendStatisticsEvent(event);
			engine().cpBridge().serverTalker().AddStatisticsEvent(event);
		});
	}

	/**
	 * Gathers the app's log (its logcat) and its error reports into one zip file and offers it to
	 * a mail app.
	 */
	@Override
	public void sendLogMail()
	{
		Context ctx = SingleWeFiApp.getInstance().App();
		// The zip is rewritten at a fixed cache path each time, replacing the previous one.
		File zip = new File(new File(ctx.getCacheDir(), "logs"), "wefi_logs.zip");
		zip.getParentFile().mkdirs();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip)))
		{
			out.putNextEntry(new ZipEntry("logcat.txt"));
			// logcat -d dumps the buffered log and exits, so the read loop ends. A failure to
			// start it is written into the entry instead, and the mail still goes out.
			try (InputStream logcat = Runtime.getRuntime().exec(new String[] {"logcat", "-d"}).getInputStream())
			{
				byte[] buf = new byte[8192];
				for (int n; (n = logcat.read(buf)) > 0; )
				{
					out.write(buf, 0, n);
				}
			} catch (IOException e)
			{
				out.write(("logcat not read: " + e).getBytes(StandardCharsets.UTF_8));
			}
			File[] reports = new File(ctx.getFilesDir(), ErrorReportsMngr.ERRORS_FOLDER).listFiles();
			// listFiles gives null when the folder is absent, which simply means no report
			// entries.
			for (File report : reports == null ? new File[0] : reports)
			{
				out.putNextEntry(new ZipEntry(ErrorReportsMngr.ERRORS_FOLDER + "/" + report.getName()));
				Files.copy(report.toPath(), out);
			}
		} catch (IOException e)
		{
			// Any other write failure is reported, and no mail is offered.
			ErrorReportsMngr.errorReport(e, " writing ", zip);
			return;
		}
		Intent send = new Intent(Intent.ACTION_SEND).setType("application/zip")
				.putExtra(Intent.EXTRA_SUBJECT, ctx.getString(R.string.sendLogsTitle))
				.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".logs", zip))
				.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		SingleWeFiApp.getInstance().startActivity(Intent.createChooser(send, ctx.getString(R.string.sendLogsSummary)), true);
	}

	@Override
	public void saveRealmCredentials(int realmId, String userName, String password, boolean autoLogin)
	{
		RealmAccounts.save(realmId, userName, password, autoLogin);
	}

	@Override
	public void setAcceptTermsAutoLogin(int realmId, boolean autoLogin)
	{
		RealmAccounts.setAutoLogin(realmId, autoLogin);
	}

	/** Tests the internet and logs in to a captive network, whatever its realm's auto login. */
	@Override
	public void ForceWisprLogin()
	{
		internetTest(true);
	}

	/**
	 * Measures the active connection's latency to the speed test's latency host; the result is
	 * kept in the engine's state and logged.
	 */
	@Override
	public void ForceBandwidthTest()
	{
		onEngine("ForceBandwidthTest", () -> {
			final TConnType conn = CrossPlatformBridgeImpl.connTypeOf(engine().osState());
			if (conn == TConnType.CNT_NONE)
			{
				LOG.i("ForceBandwidthTest: no active connection");
				return;
			}
			final EngineState state = engine().engineState();
			// The state is captured up front, and the callback only stores the latency there and
			// logs it, so it needs no engine context.
			new WfNetworkTestMgr(conn, SpeedTestHosts.host(SpeedTestHosts.LATENCY_HOST), SpeedTestHosts.port(80), latency -> {
				state.setLatency(latency);
				LOG.i("bandwidth test on ", conn, ": latency ", latency);
			}).ForceBandwidthTest();
		});
	}

	/** Answers the client with the device's saved Wi-Fi profiles. */
	public void getProfilesList(IWeANDSFCallback cb) throws RemoteException
	{
		// Runs on the caller's thread and reads the profiles from the OS, so it answers even when
		// the engine is not running.
		WiFiCommands cmds = OsObjects.factory().wifiCmds();
		List<WeFiDetailedWiFiConf> profiles = new ArrayList<>();
		for (WifiConfiguration config : cmds.getConfiguredNets())
		{
			profiles.add(new WeFiDetailedWiFiConf(GlobalExt.fromString(config.SSID).toString(), cmds.getWifiConfigurationEncMode(config).name()));
		}
		cb.onGetProfileListResponse(new WeFiWifiConfiguration(profiles.toArray(new WeFiDetailedWiFiConf[0])));
	}

	public void clearReportedApList()
	{
		// Clears the list by restarting the AP list's iteration on the engine pool.
		onEngine("clearReportedApList", () -> engine().apMan().RestartIteration("clear reported AP list"));
	}

	public void saveAPstoOfflineCache() throws WfFindWifiException
	{
		try
		{
			// Runs on the caller's thread. A WfException becomes a WfFindWifiException with the
			// user-cache reason and the same message.
			engine().cpBridge().saveApCache();
		} catch (WfException e)
		{
			throw new WfFindWifiException(WfFindWifiException.Reason.FWR_USER_CACHE_ERROR, e.getMessage());
		}
	}

	public void cleanOfflineCache() throws WfFindWifiException
	{
		// A false result from cleanApCache is reported to the caller as a user-cache error.
		if (!engine().cpBridge().cleanApCache())
		{
			throw new WfFindWifiException(WfFindWifiException.Reason.FWR_USER_CACHE_ERROR, "no AP cache to clean");
		}
	}

	/** A talk with the server now, unless one was forced within the gate's force minimum time. */
	@Override
	public void ForceServerTalk()
	{
		onEngine("ForceServerTalk", () -> engine().cpBridge().serverTalker().ForceTalk());
	}

	@Override
	public void uploadAllUxtFiles()
	{
		onEngine("uploadAllUxtFiles", () -> engine().cpBridge().uxtMgr().UploadAll());
	}

	@Override
	public void launchUxtFileCreation()
	{
		onEngine("launchUxtFileCreation", () -> {
			try
			{
				// Whatever CreateFile returns is logged. A write failure is only logged, and the
				// client is told nothing.
				FlowLogger.i("UXT file: ", engine().cpBridge().uxtMgr().CreateFile());
			} catch (IOException e)
			{
				LOG.e("UXT file not written: ", e);
			}
		});
	}

	public void sendDebugInfo()
	{
		// Logs the engine context's string form on the caller's thread; it reads null when the
		// engine is not running.
		LOG.i("debug info: ", engine());
	}

	public void notifyVoipCallEvent(WeFiVoipCallEvent event)
	{
		// Any event other than VOIP_START clears the flag.
		m_voipCall = event == WeFiVoipCallEvent.VOIP_START;
		FlowLogger.i("VoIP call: ", event);
	}

	/** Runs one speed test; its progress and result go to the SDK clients subscribed to it. */
	public void doSpeedTest()
	{
		new GetSpeedTestResults(SdkService.events()).submitOnce();
	}
}
