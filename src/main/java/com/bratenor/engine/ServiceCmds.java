package com.bratenor.engine;

import android.content.Context;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.engine.logic.EngineSettingChanger;
import com.bratenor.engine.logic.RealmAccounts;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.engine.sdk.callback.GetSpeedTestResults;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiVoipCallEvent;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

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
	private volatile boolean m_stayConnected;
	private volatile boolean m_voipCall;

	private static WeFiEngineContext engine()
	{
		return Engine.EngineContext.getEngineContext();
	}

	private static void onEngine(String name, final Runnable task)
	{
		new WeFiRunnable(PoolExecutor.ENGINE_CORE, name)
		{
			@Override
			public void onRun()
			{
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
		m_settings.setMonitorMode(on ? ProvisionClientMode.ACTIVE_MODE : ProvisionClientMode.MONITOR_MODE);
		onEngine("setAutoMode", () -> {
			WeFiEngineContext ctx = engine();
			BaseConnectionMode next;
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
	 * is logged in to when its realm has auto login, or always when forced; the result goes to the
	 * mode, the engine's state and the clients.
	 */
	private void internetTest(final boolean forceLogin)
	{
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
				final AccessPointItf ap = ctx.apMan().activeAp();
				HotspotLogin login = new HotspotLogin();
				WeANDSFInternetStatus res = login.Test();
				WeFiOpnInfo opn = ap == null ? null : ap.GetOpnDetails();
				WeFiOpnRealmInfo realm = opn == null ? null : ctx.cpBridge().getRealmInfo(opn.getRealmId());
				if (res == WeANDSFInternetStatus.WF_CAPTIVE && (forceLogin || realm != null && realm.autoLogin()))
				{
					res = login.Login(ap == null ? null : ap.GetSsid().toString(), realm);
				}
				final WeANDSFInternetStatus result = res;
				onEngine("internetTestResult", () -> {
					engine().currConnMode().onInternetTestResults(ap, result);
					SdkService.broadcastInternetResult();
				});
			}
		}.submitOnThreadPool();
	}

	@Override
	public void requestLocation()
	{
		onEngine("requestLocation", () -> engine().locationDetector().start());
	}

	/** The realm list comes from the server; this build has no realms to give. */
	@Override
	public void requestRealmsList()
	{
		LOG.i("requestRealmsList: no realms");
	}

	@Override
	public void getPreferncesList()
	{
		LOG.i("getPreferncesList: no spot preferences");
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

	@Override
	public void notifySpocClicked(WeFiSpocButton button)
	{
		FlowLogger.i("SPOC clicked: ", button);
	}

	@Override
	public void notifyStayConnectedEvent(WeFiStayConnectedEvent event)
	{
		m_stayConnected = event == WeFiStayConnectedEvent.SCE_START;
		FlowLogger.i("stay connected: ", event);
	}

	public boolean isStayConnected()
	{
		return m_stayConnected;
	}

	@Override
	public void sendStatisticsEvent(final WeFiStatEventsITF event)
	{
		onEngine("sendStatisticsEvent", () -> engine().currConnMode().sendStatisticsEvent(event));
	}

	@Override
	public void sendLogMail()
	{
		FlowLogger.i("sendLogMail");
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

	@Override
	public void ForceBandwidthTest()
	{
		FlowLogger.i("ForceBandwidthTest");
	}

	public void getProfilesList()
	{
		LOG.i("getProfilesList: ", OsObjects.factory().wifiCmds().getConfiguredNets().size(), " profiles");
	}

	public void clearReportedApList()
	{
		onEngine("clearReportedApList", () -> engine().apMan().RestartIteration("clear reported AP list"));
	}

	public void saveAPstoOfflineCache() throws WfFindWifiException
	{
		try
		{
			engine().cpBridge().saveApCache();
		} catch (WfException e)
		{
			throw new WfFindWifiException(WfFindWifiException.Reason.FWR_USER_CACHE_ERROR, e.getMessage());
		}
	}

	public void cleanOfflineCache() throws WfFindWifiException
	{
		if (!engine().cpBridge().cleanApCache())
		{
			throw new WfFindWifiException(WfFindWifiException.Reason.FWR_USER_CACHE_ERROR, "no AP cache to clean");
		}
	}

	@Override
	public void ForceServerTalk()
	{
		FlowLogger.i("ForceServerTalk");
	}

	@Override
	public void uploadAllUxtFiles()
	{
		FlowLogger.i("uploadAllUxtFiles");
	}

	@Override
	public void launchUxtFileCreation()
	{
		FlowLogger.i("launchUxtFileCreation");
	}

	public void sendDebugInfo()
	{
		LOG.i("debug info: ", engine());
	}

	public void notifyVoipCallEvent(WeFiVoipCallEvent event)
	{
		m_voipCall = event == WeFiVoipCallEvent.VOIP_START;
		FlowLogger.i("VoIP call: ", event);
	}

	/** Runs one speed test; its progress and result go to the SDK clients subscribed to it. */
	public void doSpeedTest()
	{
		new GetSpeedTestResults(SdkService.events()).submitOnce();
	}
}
