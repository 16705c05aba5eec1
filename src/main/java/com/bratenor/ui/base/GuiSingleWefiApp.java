/*
 * SingleWeFiApp subclass for the UI process. onInit starts the SDK low-level client with the
 * GuiEventsHandler as its observer. cmds() returns a ClientCmds object that turns each WeFiCmds
 * call into an SDK client call or an internal command. getInstance casts the shared SingleWeFiApp
 * instance, so it works only when this class is the one installed. Screens send requests through
 * these methods, and replies come back through the events handler to WeFiBaseActionBarActivity.
 */
package com.bratenor.ui.base;

import com.bratenor.base.BaseLogger;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.sdk.client.WeFiClient;
import com.bratenor.sdk.client.WeFiFindWifiClient;
import com.bratenor.sdk.client.WeFiInvalidClientException;
import com.bratenor.sdk.client.WeFiLowLevelClient;
import com.bratenor.sdk.client.WeFiNotInitializedException;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.ui.common.IGuiInitListener;
import com.bratenor.util.base.LogChannel;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * The UI process's app context: it reaches the engine through the SDK client.
 */
public class GuiSingleWefiApp extends SingleWeFiApp
{
	private static final LogChannel LOG = BaseLogger.getLogger();
	/**
	 * Volatile because it is set from whichever thread calls setGuiInitListener and read in
	 * onInit. It must be set before onInit runs for the listener to be told.
	 */
	private static volatile IGuiInitListener s_initListener;

	/**
	 * Stateless; one instance is shared by all callers of cmds().
	 */
	private final WeFiCmds m_cmds = new ClientCmds();
	private static final LoggerWrapper GUI_LOG = LoggerWrapper.getLogger(LogSection.Gui);
	private final GuiEventsHandler m_guiEventsHandler = new GuiEventsHandler();

	public static GuiSingleWefiApp getInstance()
	{
		// Throws ClassCastException when the shared app instance is some other SingleWeFiApp
		// subclass.
		return (GuiSingleWefiApp) SingleWeFiApp.getInstance();
	}

	public static void setGuiInitListener(IGuiInitListener listener)
	{
		s_initListener = listener;
	}

	@Override
	protected void onInit()
	{
		try
		{
			// Any exception from init is logged and swallowed, so the listener below is still told
			// the GUI init finished even when the engine link failed.
			WeFiClient.lowLevelClient().init(App(), "", m_guiEventsHandler);
		} catch (Exception e)
		{
			LOG.e("engine link not started", e);
		}
		// Copied to a local once, so a concurrent setGuiInitListener(null) cannot clear it between
		// the check and the call.
		IGuiInitListener listener = s_initListener;
		if (listener != null)
		{
			listener.onGuiInitFinished();
		}
	}

	@Override
	public WeFiCmds cmds()
	{
		return m_cmds;
	}

	public void doInternetTest()
	{
		cmds().doInternetTest();
	}

	public void requestLocation()
	{
		cmds().requestLocation();
	}

	public WiFiCommands WiFiCmds()
	{
		return OsObjects.factory().wifiCmds();
	}

	/** True once the SDK client's init was accepted by the engine. */
	public boolean isInitialized()
	{
		// Asks the SDK client each time; nothing is cached here.
		return WeFiClient.lowLevelClient().isInitialized();
	}

	/** The SDK client, which also searches for hotspots in the vicinity. */
	public WeFiFindWifiClient getFindWiFiClient()
	{
		// Throws ClassCastException when the client object is not a WeFiFindWifiClient.
		return (WeFiFindWifiClient) WeFiClient.lowLevelClient();
	}

	/** The commands, sent to the engine through the SDK client. */
	private static class ClientCmds implements WeFiCmds
	{
		/**
		 * Looked up on every call rather than kept, so the commands always use whatever client
		 * WeFiClient holds at that moment.
		 */
		private static WeFiLowLevelClient clnt()
		{
			return WeFiClient.lowLevelClient();
		}

		/**
		 * Shared path for commands with no client method of their own. The two SDK exceptions are
		 * logged, and the command is dropped with no retry and no result for the caller.
		 */
		private static void internal(WeFiInternalCmds cmd)
		{
			try
			{
				WeFiClient.sendInternalCmd(cmd);
			} catch (WeFiNotInitializedException | WeFiInvalidClientException e)
			{
				LOG.e("internal cmd " + cmd + " not sent", e);
			}
		}

		/**
		 * Used where WeFiCmds has a method the client cannot send; the call only leaves a log
		 * line.
		 */
		private static void notCarried(String cmd)
		{
			LOG.i(cmd + ": the SDK carries no such request");
		}

		@Override
		public IWefiSettingChanger getSettingChanger()
		{
			return clnt().settingChanger();
		}

		@Override
		public void setAutoMode(boolean on)
		{
			try
			{
				if (on)
				{
					clnt().turnAutoModeOn();
				}
				else
				{
					clnt().turnAutoModeOff();
				}
			} catch (WeFiNotInitializedException | WeFiInvalidClientException e)
			{
				LOG.e("setAutoMode not sent", e);
			}
		}

		@Override
		public void setWiFi(boolean on)
		{
			try
			{
				if (on)
				{
					clnt().turnWiFiOn();
				}
				else
				{
					clnt().turnWiFiOff();
				}
			} catch (WeFiNotInitializedException | WeFiInvalidClientException e)
			{
				LOG.e("setWiFi not sent", e);
			}
		}

		@Override
		public void disconnect()
		{
			internal(WeFiInternalCmds.DISCONNECT);
		}

		@Override
		public void doInternetTest()
		{
			internal(WeFiInternalCmds.DO_INTERNET_TEST);
		}

		@Override
		public void requestLocation()
		{
			internal(WeFiInternalCmds.REQUEST_LOCATION);
		}

		@Override
		public void requestRealmsList()
		{
			internal(WeFiInternalCmds.REQUEST_REALM_LIST);
		}

		@Override
		public void getPreferencesList()
		{
			internal(WeFiInternalCmds.GET_PREFERENCE_LIST);
		}

		@Override
		public void setDefaultNotifSettings()
		{
			internal(WeFiInternalCmds.SET_DEFAULT_NOTIF_SETTINGS);
		}

		@Override
		public void stopForegroundService()
		{
			internal(WeFiInternalCmds.STOP_FOREGROUND_SERVICE);
		}

		@Override
		public void notifyNotificationCleared()
		{
			internal(WeFiInternalCmds.NOTIFY_NOTIF_CLEARED);
		}

		@Override
		public void notifySpocDisplayed()
		{
			internal(WeFiInternalCmds.NOTIFY_SPOC_DISPLAYED);
		}

		@Override
		public void notifySpocClicked(WeFiSpocButton button)
		{
			// Goes straight through the static WeFiClient call; nothing is caught here, unlike the
			// commands sent through internal().
			WeFiClient.notifySpocClicked(button);
		}

		@Override
		public void notifyStayConnectedEvent(WeFiStayConnectedEvent event)
		{
			// Any event other than SCE_START, including null, sends STAY_CONNECTED_END.
			internal(event == WeFiStayConnectedEvent.SCE_START ? WeFiInternalCmds.STAY_CONNECTED_START : WeFiInternalCmds.STAY_CONNECTED_END);
		}

		@Override
		public void sendStatisticsEvent(WeFiStatEventsITF event)
		{
			notCarried("sendStatisticsEvent");
		}

		@Override
		public void sendLogMail()
		{
			internal(WeFiInternalCmds.SEND_LOG_MAIL);
		}

		@Override
		public void saveRealmCredentials(int realmId, String userName, String password, boolean autoLogin)
		{
			// As with notifySpocClicked, the credentials go straight to WeFiClient, and nothing is
			// caught here.
			WeFiClient.saveRealmCredentials(realmId, userName, password, autoLogin);
		}

		@Override
		public void setAcceptTermsAutoLogin(int realmId, boolean autoLogin)
		{
			WeFiClient.setAcceptTermsAutoLogin(realmId, autoLogin);
		}

		@Override
		public void ForceWisprLogin()
		{
			internal(WeFiInternalCmds.FORCE_WISPR_LOGIN);
		}

		@Override
		public void ForceBandwidthTest()
		{
			internal(WeFiInternalCmds.FORCE_BANDWIDTH_TEST);
		}

		@Override
		public void ForceServerTalk()
		{
			try
			{
				// Unlike most commands this uses a client method, so it has its own catch of the
				// same two exceptions.
				clnt().ForceServerTalk();
			} catch (WeFiNotInitializedException | WeFiInvalidClientException e)
			{
				LOG.e("ForceServerTalk not sent", e);
			}
		}

		@Override
		public void launchUxtFileCreation()
		{
			internal(WeFiInternalCmds.LAUNCH_UXT_FILE_CREATION);
		}

		@Override
		public void uploadAllUxtFiles()
		{
			internal(WeFiInternalCmds.UPLOAD_ALL_UXT_FILES);
		}
	}

	/** Asks the engine for a speed test; its progress and result come back to the client. */
	public void doSpeedTest()
	{
		// Reuses ClientCmds.internal, so with a client that is not initialized this only logs and
		// sends nothing.
		ClientCmds.internal(WeFiInternalCmds.GET_SPEED_TEST);
	}

	public GuiEventsHandler getGuiEventsHandler()
	{
		return m_guiEventsHandler;
	}

	/** Blacklists the network: its spot preference becomes UPRF_BLACKLIST. */
	public void forgetAP(WeFiAPInfo ap)
	{
		// Only SSID, BSSID and encryption are copied from the AP; the rest of the preference keeps
		// WeFiSpotPreference's defaults.
		WeFiSpotPreference pref = new WeFiSpotPreference();
		pref.setSsid(ap.getSSID());
		pref.setBssid(ap.getBSSIDAsString());
		pref.setEncryptionType(ap.getEncType());
		pref.setUserPreference(WeFiUserPreference.UPRF_BLACKLIST);
		setUserPreference(pref);
	}

	/** Hands a network's user preference to the engine. */
	public void setUserPreference(WeFiSpotPreference pref)
	{
		GUI_LOG.i("setUserPreference ", pref.getSsid(), " ", pref.getUserPreference());
		// Sent through the static WeFiClient call with no catch here.
		WeFiClient.setUserPreference(pref);
	}

	/** Finishes the screens that are stopped in the background. */
	public void finishStoppedActivities()
	{
		// Delegates to the static list kept by WeFiActionBarActivity.
		WeFiActionBarActivity.finishStoppedActivities();
	}
}
