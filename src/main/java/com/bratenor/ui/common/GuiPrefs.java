/*
 * Holds the UI preferences as a lazily created singleton on top of WfPrefs. getInstance creates it
 * without a context and loads the "gui_prefs" file the first time SingleWeFiApp has an app
 * context; until then the instance exists but is unloaded. The getters read a key with a fixed
 * default. The two setters write the user's distance units and debug mode back through WfPrefs.
 */
package com.bratenor.ui.common;

import android.content.Context;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WfPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The UI preferences, in the "gui_prefs" file. The feature flags keep their defaults unless the
 * file holds a value; the user's choices (distance units, debug mode) are stored there.
 * The file is opened once the process's app context exists.
 */
public class GuiPrefs extends WfPrefs implements IGuiPrefs
{
	/**
	 * Created by the first getInstance call and kept for the life of the process.
	 */
	private static GuiPrefs s_instance;
	/**
	 * True once loading has started; it is set before loadPrefs runs, so a load that throws is not
	 * tried again.
	 */
	private boolean m_loaded;

	private GuiPrefs()
	{
		// There is no context yet; loading waits for getInstance.
		super(null);
	}

	/**
	 * Synchronized so that concurrent first calls create and load only one instance.
	 */
	public static synchronized GuiPrefs getInstance()
	{
		if (s_instance == null)
		{
			s_instance = new GuiPrefs();
		}
		// Each call tries again until the app context exists; after one load the check is skipped.
		if (!s_instance.m_loaded && SingleWeFiApp.getInstance() != null && SingleWeFiApp.getInstance().App() != null)
		{
			s_instance.m_loaded = true;
			s_instance.loadPrefs(SingleWeFiApp.getInstance().App());
		}
		return s_instance;
	}

	@Override
	protected void loadPrefs(Context ctx)
	{
		// A null context skips loading and leaves the stored values unread.
		if (ctx != null)
		{
			super.loadPrefs(ctx);
		}
	}

	@Override
	protected String getPrefFileName()
	{
		return "gui_prefs";
	}

	@Override
	public ShowManagedConnection getShowManagedConnections()
	{
		// The stored int is an ordinal: 0 is SHOW_ALWAYS (the default), 1 is SHOW_DEPEND_SERVER
		// and 2 is SHOW_NEVER.
		return ShowManagedConnection.values()[getInt("show_managed_connections", ShowManagedConnection.SHOW_ALWAYS.ordinal())];
	}

	@Override
	public boolean getShowOpenNetworksPref() { return getBoolean("show_open_networks_pref", true); }

	@Override
	public boolean getShowSettingsAccountsItem() { return getBoolean("show_settings_accounts_item", true); }

	@Override
	public boolean getEnableBlacklist() { return getBoolean("enable_blacklist", true); }

	@Override
	public boolean getShowBlacklistedNetworks() { return getBoolean("show_blacklisted_networks", true); }

	@Override
	public boolean getShowWefiOnStartup() { return getBoolean("show_wefi_on_startup", true); }

	@Override
	public boolean getShowSoundCheckbox() { return getBoolean("show_sound_checkbox", true); }

	@Override
	public boolean getShowNotificationsSettings() { return getBoolean("show_notifications_settings", true); }

	@Override
	public boolean getShowNotificationPref() { return getBoolean("show_notification_pref", true); }

	@Override
	public boolean getShowDistanceUnits() { return getBoolean("show_distance_units", true); }

	@Override
	public boolean getShowAutomaticWiFi() { return getBoolean("show_automatic_wifi", true); }

	@Override
	public boolean getShowSuspendBatteryOptimization() { return getBoolean("show_suspend_battery_optimization", true); }

	@Override
	public boolean getShowBatteryOptimization() { return getBoolean("show_battery_optimization", true); }

	@Override
	public boolean getShowDiagnosticSettings() { return getBoolean("show_diagnostic_settings", true); }

	/**
	 * Unlike most flags here, this flag and the force-send flag default to false.
	 */
	@Override
	public boolean getShowDiagnosticForeverDuration() { return getBoolean("show_diagnostic_forever_duration", false); }

	@Override
	public boolean getShowWiFiSleepPolicySettings() { return getBoolean("show_wifi_sleep_policy_settings", true); }

	@Override
	public boolean getShowWiFiOnStartupSettings() { return getBoolean("show_wifi_on_startup_settings", true); }

	@Override
	public boolean getShowForceSendData() { return getBoolean("show_force_send_data", false); }

	@Override
	public boolean getEnableFeedbackMenu() { return getBoolean("enable_feedback_menu", true); }

	/**
	 * Stored as a plain int index, 0 when absent.
	 */
	@Override
	public int getPrimaryActivity() { return getInt("primary_activity", 0); }

	/** The SSIDs (lower case) a better-than-cell message may name; null when none were supplied. */
	@Override
	public ArrayList<String> getBetterCellMessageSsidsList()
	{
		// The whole list is stored as one comma-separated string.
		String ssids = getString("better_cell_message_ssids", null);
		if (ssids == null || ssids.isEmpty())
		{
			return null;
		}
		// Locale.US keeps lower-casing independent of the device language. Example: "Home,Cafe"
		// gives ["home", "cafe"]. Pieces are not trimmed, so "a, b" gives "a" and " b".
		return new ArrayList<>(Arrays.asList(ssids.toLowerCase(Locale.US).split(",")));
	}

	@Override
	public boolean getDebugMode() { return getBoolean("debug_mode", false); }

	@Override
	public void setDebugMode(boolean debugMode) { setBoolean("debug_mode", debugMode); }

	@Override
	public DistanceUnits getDistanceUnits()
	{
		// Stored as the enum's value; with nothing stored, METRIC (value 1) is returned.
		return DistanceUnits.getDistanceUnits(getInt("distance_units", DistanceUnits.METRIC.getValue()));
	}

	/**
	 * Stores the ordinal, so reordering DistanceUnits would change the meaning of saved values.
	 */
	@Override
	public void setDistanceUnits(DistanceUnits units) { setInt("distance_units", units.getValue()); }
}
