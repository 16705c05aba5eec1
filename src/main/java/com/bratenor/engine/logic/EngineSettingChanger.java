/*
 * Implements the SDK's setting interface on top of the process's EnginePrefs instance. Every
 * getter reads a fixed key with a default and every setter writes it back, with no caching here.
 * Enum settings go in as ordinals, TurnWiFiOnPref as its own value, and the four notification
 * switches default to NOTIF_ON. Several getters have no matching setter, and the version comes
 * from WeFiVersionManager rather than the prefs.
 */
package com.bratenor.engine.logic;

import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.sdk.common.BatteryOptimizationStatus;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.TurnWiFiOnPref;

/**
 * The engine's settings, kept in EnginePrefs (so the UI process reads the same values).
 * Notification settings: last digit 1 on, 0 off (11 / 10).
 */
public class EngineSettingChanger implements IWefiSettingChanger
{
	/**
	 * Default of the notification settings: 11, whose last digit 1 means on.
	 */
	private static final int NOTIF_ON = 11;
	/** The connectivity server; it points at this machine until a deployment sets it. */
	private static final String DEFAULT_CONNECTIVITY_URL = "http://127.0.0.1:8080/";

	/**
	 * The same per-process instance that EnginePrefs.getInstance returns, so these settings and
	 * EnginePrefs' own accessors share one store.
	 */
	private final EnginePrefs m_prefs = EnginePrefs.getInstance();

	@Override
	public ProvisionClientMode monitorMode()
	{
		return m_prefs.monitorMode();
	}

	@Override
	public void setMonitorMode(ProvisionClientMode mode)
	{
		m_prefs.setMonitorMode(mode);
	}

	@Override
	public ProvisionClientMode getServerProvisionClientMode()
	{
		return m_prefs.getServerProvisionClientMode();
	}

	@Override
	public ProvisionClientMode getLastClientModeRequestedByApi()
	{
		// Ordinal storage: DONT_CARE until the API asks for a mode; reordering ProvisionClientMode
		// would change what stored values mean.
		return ProvisionClientMode.values()[m_prefs.number("api_client_mode", ProvisionClientMode.DONT_CARE.ordinal())];
	}

	@Override
	public void setLastClientModeRequestedByApi(ProvisionClientMode mode)
	{
		m_prefs.setNumber("api_client_mode", mode.ordinal());
	}

	@Override
	public BatteryOptimizationStatus getLastBatteryOptRequestedByApi()
	{
		// Same ordinal scheme for BatteryOptimizationStatus, DONT_CARE until set.
		return BatteryOptimizationStatus.values()[m_prefs.number("api_battery_opt", BatteryOptimizationStatus.DONT_CARE.ordinal())];
	}

	@Override
	public void setLastBatteryOptRequestedByApi(BatteryOptimizationStatus status)
	{
		m_prefs.setNumber("api_battery_opt", status.ordinal());
	}

	@Override
	public boolean getWfApproveOpenNetworksEnabled()
	{
		return m_prefs.flag("approve_open_networks", false);
	}

	@Override
	public void setWfApproveOpenNetworksEnabled(boolean enabled)
	{
		m_prefs.setFlag("approve_open_networks", enabled);
	}

	@Override
	public boolean getWeFiOnStartup()
	{
		return m_prefs.flag("wefi_on_startup", true);
	}

	@Override
	public void setWeFiOnStartup(boolean enabled)
	{
		m_prefs.setFlag("wefi_on_startup", enabled);
	}

	@Override
	public TurnWiFiOnPref getTurnWiFiOnStartup()
	{
		// Stored through TurnWiFiOnPref's own value and fromInt, not the ordinal, so enum order
		// does not matter here; defaults to NEVER.
		return TurnWiFiOnPref.fromInt(m_prefs.number("turn_wifi_on_startup", TurnWiFiOnPref.NEVER.value()));
	}

	@Override
	public void setWfTurnWiFiOnStartup(TurnWiFiOnPref pref)
	{
		m_prefs.setNumber("turn_wifi_on_startup", pref.value());
	}

	@Override
	public boolean playSound()
	{
		return m_prefs.flag("play_sound", true);
	}

	@Override
	public void setPlaySound(boolean play)
	{
		m_prefs.setFlag("play_sound", play);
	}

	@Override
	public String getCurInetNotif()
	{
		// Kept as a string index, "0" by default.
		return m_prefs.text("inet_notif", "0");
	}

	@Override
	public void setCurInetNotif(String index)
	{
		m_prefs.setText("inet_notif", index);
	}

	@Override
	public int getWfShowOpenNetworkNotif()
	{
		// Each notification switch defaults to NOTIF_ON when nothing is stored.
		return m_prefs.number("notif_open", NOTIF_ON);
	}

	@Override
	public void setWfShowOpenNetworkNotif(int value)
	{
		m_prefs.setNumber("notif_open", value);
	}

	@Override
	public int getWfShowCaptiveNetworkNotif()
	{
		return m_prefs.number("notif_captive", NOTIF_ON);
	}

	@Override
	public void setWfShowCaptiveNetworkNotif(int value)
	{
		m_prefs.setNumber("notif_captive", value);
	}

	@Override
	public int getWfShowOpnNetworkNotif()
	{
		return m_prefs.number("notif_opn", NOTIF_ON);
	}

	@Override
	public void setWfShowOpnNetworkNotif(int value)
	{
		m_prefs.setNumber("notif_opn", value);
	}

	@Override
	public int getWfShowConnectedWiFiNotif()
	{
		return m_prefs.number("notif_connected", NOTIF_ON);
	}

	@Override
	public void setWfShowConnectedWiFiNotif(int value)
	{
		m_prefs.setNumber("notif_connected", value);
	}

	@Override
	public boolean getWfSPOCSettingEnabled()
	{
		return m_prefs.flag("spoc_enabled", true);
	}

	@Override
	public void setWfSPOCSettingEnabled(boolean enabled)
	{
		m_prefs.setFlag("spoc_enabled", enabled);
	}

	@Override
	public boolean getWfAutomaticWiFiOnEnabled()
	{
		return m_prefs.flag("automatic_wifi_on", false);
	}

	@Override
	public boolean getWfCarrierAutomaticWiFiOnEnabled()
	{
		return m_prefs.flag("carrier_automatic_wifi_on", false);
	}

	@Override
	public int getWfSwitchWiFiSuspendMinutes()
	{
		// Default 0 minutes.
		return m_prefs.number("switch_wifi_suspend_min", 0);
	}

	@Override
	public void setWfSwitchWiFiSuspendMinutes(int minutes)
	{
		m_prefs.setNumber("switch_wifi_suspend_min", minutes);
	}

	@Override
	public boolean getWifiControl()
	{
		// Delegates to EnginePrefs' named wifi_control accessors rather than a key of its own, so
		// both paths read the same value.
		return m_prefs.getWifiControl();
	}

	@Override
	public void setWifiControl(boolean control)
	{
		m_prefs.setWifiControl(control);
	}

	@Override
	public boolean getDiagnosticMode()
	{
		return m_prefs.flag("diagnostic_mode", false);
	}

	@Override
	public void setDiagnosticMode(boolean enabled)
	{
		m_prefs.setFlag("diagnostic_mode", enabled);
	}

	@Override
	public String getDiagnosticDurationInMinutes()
	{
		// Kept as a string, "0" by default.
		return m_prefs.text("diagnostic_minutes", "0");
	}

	@Override
	public void setDiagnosticDurationInMinutes(String minutes)
	{
		m_prefs.setText("diagnostic_minutes", minutes);
	}

	@Override
	public boolean getEnableQuitMenu()
	{
		return m_prefs.flag("enable_quit_menu", true);
	}

	@Override
	public boolean getShowUGMDialogForUserProfiles()
	{
		return m_prefs.flag("show_ugm_dialog", true);
	}

	@Override
	public long getRemoveFromBlacklistSeconds()
	{
		// Default 86400 seconds, one day.
		return m_prefs.longNumber("remove_from_blacklist_sec", 86400L);
	}

	@Override
	public boolean getWatchDogEnabled()
	{
		return m_prefs.flag("watchdog_enabled", true);
	}

	@Override
	public boolean getWatchDogAlarmEnabled()
	{
		return m_prefs.flag("watchdog_alarm_enabled", true);
	}

	@Override
	public String getConnectivityServerUrl()
	{
		// Falls back to DEFAULT_CONNECTIVITY_URL until connectivity_server_url is stored.
		return m_prefs.text("connectivity_server_url", DEFAULT_CONNECTIVITY_URL);
	}

	@Override
	public String getWefiVersion()
	{
		// Not stored in prefs; it always comes from WeFiVersionManager.
		return WeFiVersionManager.weFiVer();
	}
}
