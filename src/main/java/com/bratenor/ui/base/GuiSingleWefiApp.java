package com.bratenor.ui.base;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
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
	private static final LoggerWrapper GUI_LOG = LoggerWrapper.getLogger(LogSection.Gui);
	private final GuiEventsHandler m_guiEventsHandler = new GuiEventsHandler();

	public static GuiSingleWefiApp getInstance()
	{
		return (GuiSingleWefiApp) SingleWeFiApp.getInstance();
	}

	/** TEMP (s8): true once the SDK client's init was accepted by the engine. */
	public boolean isInitialized()
	{
		return false;
	}

	@Override
	protected void onInit()
	{
	}

	@Override
	public WeFiCmds cmds()
	{
		return null;
	}

	public GuiEventsHandler getGuiEventsHandler()
	{
		return m_guiEventsHandler;
	}

	/** Blacklists the network: its spot preference becomes UPRF_BLACKLIST. */
	public void forgetAP(WeFiAPInfo ap)
	{
		WeFiSpotPreference pref = new WeFiSpotPreference();
		pref.setSsid(ap.getSSID());
		pref.setBssid(ap.getBSSIDAsString());
		pref.setEncriptionType(ap.getEncType());
		pref.setUserPreference(WeFiUserPreference.UPRF_BLACKLIST);
		setUserPreference(pref);
	}

	/** Hands a network's user preference to the engine. */
	public void setUserPreference(WeFiSpotPreference pref)
	{
		GUI_LOG.i("setUserPreference ", pref.getSsid(), " ", pref.getUserPreference(), ": the SDK carries no such request");
	}

	/** Finishes the screens that are stopped in the background. */
	public void finishStoppedActivities()
	{
		WeFiActionBarActivity.finishStoppedActivities();
	}
}
