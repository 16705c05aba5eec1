/*
 * Implements each setting getter and setter as a read or write of one key in a WfPrefs file, with
 * a default given for a key that is absent. Enum settings are stored as ints and mapped back
 * through getEnum. getInstance hands out one shared object and loads the file once the application
 * object has a context.
 */
package com.bratenor.ui.main.settings;

import android.content.Context;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WfPrefs;
import com.bratenor.sdk.common.BatteryOptimizationStatus;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.ProvisionClientMode;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.TurnWiFiOnPref;
import com.bratenor.sdk.common.WeFiSettingsData;

import java.util.EnumMap;
import java.util.Map;

/**
 * The setting changer the UI uses while it has no engine connection: the values live in the UI's
 * own "temp_setting_prefs" file. setProperty keeps what the engine last confirmed.
 */
public class TempSettingPrefs extends WfPrefs implements IWefiSettingChanger
{
	/**
	 * Created lazily under the class lock in getInstance.
	 */
	private static TempSettingPrefs s_instance;
	/**
	 * Set once a load has been started, so the file is read at most once.
	 */
	private boolean m_loaded;
	/**
	 * One entry per setting; a later setProperty for the same setting replaces the earlier data.
	 */
	private final Map<SettingsProperties, WeFiSettingsData> m_confirmed = new EnumMap<>(SettingsProperties.class);

	private TempSettingPrefs()
	{
		// No context is at hand here; getInstance loads the file once the application object has
		// one.
		super(null);
	}

	public static synchronized TempSettingPrefs getInstance()
	{
		if (s_instance == null)
		{
			s_instance = new TempSettingPrefs();
		}
		// Retried on every call until SingleWeFiApp and its App() are both non-null; earlier calls
		// return the object without loading.
		if (!s_instance.m_loaded && SingleWeFiApp.getInstance() != null && SingleWeFiApp.getInstance().App() != null)
		{
			// Marked before loading, so an exception from loadPrefs is not followed by another
			// load attempt on later calls.
			s_instance.m_loaded = true;
			s_instance.loadPrefs(SingleWeFiApp.getInstance().App());
		}
		return s_instance;
	}

	@Override
	protected void loadPrefs(Context ctx)
	{
		// Skips the load on a null context instead of handing it to WfPrefs.
		if (ctx != null)
		{
			super.loadPrefs(ctx);
		}
	}

	@Override
	protected String getPrefFileName()
	{
		return "temp_setting_prefs";
	}

	/** Keeps the value the engine confirmed for a setting. */
	public synchronized void setProperty(SettingsProperties property, WeFiSettingsData data)
	{
		// Synchronized, since the map is an EnumMap with no locking of its own.
		m_confirmed.put(property, data);
	}

	/**
	 * Reads an enum written as its ordinal; a stored number outside 0..values.length-1 falls back
	 * to def, e.g. 5 for a three-constant enum gives def. Since ordinals are stored, reordering or
	 * inserting constants changes what saved files mean.
	 */
	private <E extends Enum<E>> E getEnum(String key, E[] values, E def)
	{
		int i = getInt(key, def.ordinal());
		return i >= 0 && i < values.length ? values[i] : def;
	}

	@Override public ProvisionClientMode monitorMode() { return getEnum("monitor_mode", ProvisionClientMode.values(), ProvisionClientMode.DONT_CARE); }
	@Override public void setMonitorMode(ProvisionClientMode mode) { setInt("monitor_mode", mode.ordinal()); }
	@Override public ProvisionClientMode getServerProvisionClientMode() { return getEnum("server_client_mode", ProvisionClientMode.values(), ProvisionClientMode.DONT_CARE); }
	/**
	 * Unlike the other two client-mode settings, this one defaults to ACTIVE_MODE.
	 */
	@Override public ProvisionClientMode getLastClientModeRequestedByApi() { return getEnum("last_client_mode", ProvisionClientMode.values(), ProvisionClientMode.ACTIVE_MODE); }
	@Override public void setLastClientModeRequestedByApi(ProvisionClientMode mode) { setInt("last_client_mode", mode.ordinal()); }
	@Override public BatteryOptimizationStatus getLastBatteryOptRequestedByApi() { return getEnum("last_battery_opt", BatteryOptimizationStatus.values(), BatteryOptimizationStatus.DONT_CARE); }
	@Override public void setLastBatteryOptRequestedByApi(BatteryOptimizationStatus status) { setInt("last_battery_opt", status.ordinal()); }

	@Override public boolean getWfApproveOpenNetworksEnabled() { return getBoolean("approve_open_networks", false); }
	@Override public void setWfApproveOpenNetworksEnabled(boolean enabled) { setBoolean("approve_open_networks", enabled); }
	@Override public boolean getWeFiOnStartup() { return getBoolean("wefi_on_startup", true); }
	@Override public void setWeFiOnStartup(boolean enabled) { setBoolean("wefi_on_startup", enabled); }

	@Override public TurnWiFiOnPref getTurnWiFiOnStartup() { return getEnum("turn_wifi_on_startup", TurnWiFiOnPref.values(), TurnWiFiOnPref.NEVER); }
	@Override public void setWfTurnWiFiOnStartup(TurnWiFiOnPref pref) { setInt("turn_wifi_on_startup", pref.value()); }
	@Override public boolean playSound() { return getBoolean("play_sound", true); }
	@Override public void setPlaySound(boolean play) { setBoolean("play_sound", play); }

	/**
	 * The index is kept as text, defaulting to "0".
	 */
	@Override public String getCurInetNotif() { return getString("cur_inet_notif", "0"); }
	@Override public void setCurInetNotif(String index) { setString("cur_inet_notif", index); }

	/**
	 * All four notification settings share the default 11 and are stored as plain ints.
	 */
	@Override public int getWfShowOpenNetworkNotif() { return getInt("show_open_network_notif", 11); }
	@Override public void setWfShowOpenNetworkNotif(int value) { setInt("show_open_network_notif", value); }
	@Override public int getWfShowCaptiveNetworkNotif() { return getInt("show_captive_network_notif", 11); }
	@Override public void setWfShowCaptiveNetworkNotif(int value) { setInt("show_captive_network_notif", value); }
	@Override public int getWfShowOpnNetworkNotif() { return getInt("show_opn_network_notif", 11); }
	@Override public void setWfShowOpnNetworkNotif(int value) { setInt("show_opn_network_notif", value); }
	@Override public int getWfShowConnectedWiFiNotif() { return getInt("show_connected_wifi_notif", 11); }
	@Override public void setWfShowConnectedWiFiNotif(int value) { setInt("show_connected_wifi_notif", value); }
	@Override public boolean getWfSPOCSettingEnabled() { return getBoolean("spoc_enabled", true); }
	@Override public void setWfSPOCSettingEnabled(boolean enabled) { setBoolean("spoc_enabled", enabled); }

	/**
	 * The next two have no setter here, so only the file or the default gives their value.
	 */
	@Override public boolean getWfAutomaticWiFiOnEnabled() { return getBoolean("automatic_wifi_on", false); }
	@Override public boolean getWfCarrierAutomaticWiFiOnEnabled() { return getBoolean("carrier_automatic_wifi_on", false); }
	@Override public int getWfSwitchWiFiSuspendMinutes() { return getInt("switch_wifi_suspend_minutes", 0); }
	@Override public void setWfSwitchWiFiSuspendMinutes(int minutes) { setInt("switch_wifi_suspend_minutes", minutes); }
	@Override public boolean getWifiControl() { return getBoolean("wifi_control", true); }
	@Override public void setWifiControl(boolean control) { setBoolean("wifi_control", control); }

	@Override public boolean getDiagnosticMode() { return getBoolean("diagnostic_mode", false); }
	@Override public void setDiagnosticMode(boolean enabled) { setBoolean("diagnostic_mode", enabled); }
	/**
	 * The duration is text, not an int, with default "60".
	 */
	@Override public String getDiagnosticDurationInMinutes() { return getString("diagnostic_duration", "60"); }
	@Override public void setDiagnosticDurationInMinutes(String minutes) { setString("diagnostic_duration", minutes); }
	/**
	 * From here on the getters have no setters in this class either.
	 */
	@Override public boolean getEnableQuitMenu() { return getBoolean("enable_quit_menu", true); }
	@Override public boolean getShowUGMDialogForUserProfiles() { return getBoolean("show_ugm_dialog", false); }
	/**
	 * Default 3600 seconds, that is one hour.
	 */
	@Override public long getRemoveFromBlacklistSeconds() { return getLong("remove_from_blacklist_seconds", 3600L); }
	@Override public boolean getWatchDogEnabled() { return getBoolean("watchdog_enabled", true); }
	@Override public boolean getWatchDogAlarmEnabled() { return getBoolean("watchdog_alarm_enabled", true); }
	@Override public String getConnectivityServerUrl() { return getString("connectivity_server_url", ""); }
	@Override public String getWefiVersion() { return getString("wefi_version", ""); }
}
