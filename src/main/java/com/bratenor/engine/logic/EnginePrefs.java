/*
 * Typed accessors over the shared preference store named engine_prefs, each a fixed key with its
 * default, read and written through WfPrefs. The single instance is built by getInstance with no
 * context, and loadPrefs ignores a null context. Enum settings are kept as ordinals, and the
 * saved-profile list as one newline-framed string. The package-private flag, number and text
 * accessors let EngineSettingChanger reach keys that have no named method here.
 */
package com.bratenor.engine.logic;

import android.content.Context;

import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.infra.WfPrefs;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.ProvisionClientMode;

/**
 * The engine's preferences, shared by the engine and UI processes. The instance reads and
 * writes nothing until loadPrefs gives it the app's context; each process calls it at start,
 * and again to see what the other process wrote.
 */
public class EnginePrefs extends WfPrefs implements EnginePrefsItf
{
	/**
	 * Created lazily under the class lock; the constructor is package-private, so other packages
	 * go through getInstance.
	 */
	private static EnginePrefs s_instance;

	EnginePrefs(Context ctx)
	{
		super(ctx);
	}

	public static synchronized EnginePrefs getInstance()
	{
		if (s_instance == null)
		{
			s_instance = new EnginePrefs(null);
		}
		return s_instance;
	}

	@Override
	public void loadPrefs(Context ctx)
	{
		if (ctx != null)
		{
			super.loadPrefs(ctx);
		}
	}

	@Override
	protected String getPrefFileName()
	{
		return "engine_prefs";
	}

	@Override
	public String getLastTag()
	{
		return getString("last_tag", null);
	}

	@Override
	public int getLastTagTimes()
	{
		return getInt("last_tag_times", 0);
	}

	/** Keeps the tag; giving the same tag again counts one time more. */
	public void setLastTag(String tag)
	{
		// The count is computed before the tag is written because it compares against the old tag.
		// Example: last tag "a" seen 2 times; setLastTag("a") stores 3, then setLastTag("b")
		// stores 1.
		setInt("last_tag_times", tag.equals(getLastTag()) ? getLastTagTimes() + 1 : 1);
		setString("last_tag", tag);
	}

	public String getAdvertisingId()
	{
		return getString("advertising_id", null);
	}

	public void setAdvertisingId(String id)
	{
		setString("advertising_id", id);
	}

	/** GMT ms of the install; 0 until the version check stores it. */
	public long installTime()
	{
		return getLong("install_time", 0);
	}

	public void setInstallTime(long time)
	{
		setLong("install_time", time);
	}

	public boolean getFirstRunAfterInstall()
	{
		return getBoolean("first_run_after_install", true);
	}

	public String getInstallationTag()
	{
		return getString("installation_tag", null);
	}

	public String getWfServerId()
	{
		return getString("server_id", null);
	}

	public int getDomainId()
	{
		// With no stored domain id, the default comes from the app-wide WeFiPrefsDefaults.
		return getInt("domain_id", WeFiPrefsDefaults.getInstance().engine_getDomainId());
	}

	public String getWfGroupIds()
	{
		return getString("group_ids", "");
	}

	public int getWfConnectivitySettings()
	{
		return getInt("connectivity_settings", 0);
	}

	public boolean getConnectionManager()
	{
		return getBoolean("connection_manager", true);
	}

	public void setConnectionManager(boolean value)
	{
		setBoolean("connection_manager", value);
	}

	public boolean getMeasurer()
	{
		return getBoolean("measurer", true);
	}

	public void setMeasurer(boolean value)
	{
		setBoolean("measurer", value);
	}

	public boolean getWfBehaviorEnabledLocally()
	{
		// Stored as an int: any nonzero value counts as enabled, and a missing key defaults to 1,
		// enabled.
		return getInt("behavior_enabled_locally", 1) != 0;
	}

	/** 1 enables the behaviour reports, 0 disables them. */
	public void setWfBehaviorEnabledLocally(int value)
	{
		setInt("behavior_enabled_locally", value);
	}

	public boolean getWfUxtEnabledLocally()
	{
		return getBoolean("uxt_enabled_locally", false);
	}

	public void setWfUxtEnabledLocally(boolean value)
	{
		setBoolean("uxt_enabled_locally", value);
	}

	public boolean getServerUxtEnabled()
	{
		return getBoolean("server_uxt_enabled", false);
	}

	public boolean getBackgroundConnectivityEnabled()
	{
		return getBoolean("background_connectivity_enabled", true);
	}

	public boolean getIsTechApplicationActive()
	{
		return getBoolean("tech_application_active", false);
	}

	/** Android log priority below which the engine skips its debug statistics. */
	public int getMinLogLevel()
	{
		// Defaults to android.util.Log.INFO.
		return getInt("min_log_level", android.util.Log.INFO);
	}

	public boolean isQuitButtonWasPressed()
	{
		return getBoolean("quit_button_pressed", false);
	}

	public boolean getQuitInProgress()
	{
		return getBoolean("quit_in_progress", false);
	}

	public boolean isStayInDormant()
	{
		return getBoolean("stay_in_dormant", false);
	}

	/** -1 turns periodic scanning off while the screen is off. */
	public long getScanIntervalWifiScrnOffMillis()
	{
		// Default 300000 ms, five minutes.
		return getLong("scan_interval_wifi_screen_off_ms", 300000L);
	}

	public long getScanIntervalCellScrnOffMillis()
	{
		// Default 120000 ms, two minutes.
		return getLong("scan_interval_cell_screen_off_ms", 120000L);
	}

	public boolean getWifiControl()
	{
		return getBoolean("wifi_control", true);
	}

	public void setWifiControl(boolean value)
	{
		setBoolean("wifi_control", value);
	}

	/** True until the one-time change of the Wi-Fi control setting was made. */
	public boolean getWifiControl1tc()
	{
		return getBoolean("wifi_control_1tc", true);
	}

	public void setWifiControl1tc(boolean value)
	{
		setBoolean("wifi_control_1tc", value);
	}

	/** The client mode the engine runs in: active (it connects) or monitor (it only watches). */
	public ProvisionClientMode monitorMode()
	{
		// Stored as the enum's ordinal, so reordering ProvisionClientMode changes what saved
		// values mean; with nothing stored it is ACTIVE_MODE.
		return ProvisionClientMode.values()[getInt("client_mode", ProvisionClientMode.ACTIVE_MODE.ordinal())];
	}

	public void setMonitorMode(ProvisionClientMode mode)
	{
		setInt("client_mode", mode.ordinal());
	}

	/** The mode the last provisioning file asked for. */
	public void setServerProvisionClientMode(ProvisionClientMode mode)
	{
		setInt("server_provision_client_mode", mode.ordinal());
	}
	public ProvisionClientMode getServerProvisionClientMode()
	{
		// Defaults to DONT_CARE when no provisioning file stored a mode.
		return ProvisionClientMode.values()[getInt("server_provision_client_mode", ProvisionClientMode.DONT_CARE.ordinal())];
	}

	/** ';'-separated SSID parts whose saved profiles the engine removes; empty: none. */
	public String getProhibitedSsids()
	{
		return getString("prohibited_ssids", "");
	}

	/** Whether the engine added the saved profile of this SSID itself. */
	public boolean isWefiProfile(String ssid)
	{
		// Framing each SSID with newlines makes the match exact: in "\nhome\nwork\n", "home"
		// matches but "hom" does not, since "\nhom\n" is absent.
		return getString("wefi_profiles", "").contains("\n" + ssid + "\n");
	}

	/** The engine added a saved profile for this SSID (kept as newline-framed SSIDs). */
	public void addWefiProfile(String ssid)
	{
		if (!isWefiProfile(ssid))
		{
			// The first add starts from a lone "\n", so adding "home" then "work" stores
			// "\nhome\nwork\n"; a repeated SSID is skipped by the check above.
			setString("wefi_profiles", getString("wefi_profiles", "\n") + ssid + "\n");
		}
	}

	// Typed access for the engine's setting changer (same package).

	boolean flag(String key, boolean defValue)
	{
		// These package-private pass-throughs let EngineSettingChanger keep its keys here without
		// a named method per key. They read and write the same store as the named accessors.
		return getBoolean(key, defValue);
	}

	void setFlag(String key, boolean value)
	{
		setBoolean(key, value);
	}

	int number(String key, int defValue)
	{
		return getInt(key, defValue);
	}

	void setNumber(String key, int value)
	{
		setInt(key, value);
	}

	long longNumber(String key, long defValue)
	{
		return getLong(key, defValue);
	}

	String text(String key, String defValue)
	{
		return getString(key, defValue);
	}

	void setText(String key, String value)
	{
		setString(key, value);
	}
}
