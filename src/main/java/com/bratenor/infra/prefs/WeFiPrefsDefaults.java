/*
 * Serves per-install overrides of product defaults through one shared instance. setContext hands
 * the app context to the WfPrefs loader, which opens the file named by getPrefFileName. Each
 * getter then reads its own key through the base class's typed getters and passes its built-in
 * value as the fallback. Lookups are made on every call, so nothing is cached here.
 */
package com.bratenor.infra.prefs;

import android.content.Context;

import com.bratenor.infra.WfPrefs;

/**
 * The product's defaults for the engine and the UI. Each value may be set for an install in the
 * "wefi_defaults" preferences file; without it, or before setContext, the built-in value holds.
 */
public class WeFiPrefsDefaults extends WfPrefs
{
	private static final WeFiPrefsDefaults s_instance = new WeFiPrefsDefaults();

	private WeFiPrefsDefaults()
	{
		// No context exists when the class loads, so the file can only be opened later through
		// setContext.
		super(null);
	}

	public static WeFiPrefsDefaults getInstance()
	{
		return s_instance;
	}

	/** Opens the defaults file of the app. */
	public static void setContext(Context ctx)
	{
		s_instance.loadPrefs(ctx);
	}

	@Override
	protected void loadPrefs(Context ctx)
	{
		// A null context is ignored, so setContext(null) never reaches the base loader and leaves
		// any earlier load in place.
		if (ctx != null)
		{
			super.loadPrefs(ctx);
		}
	}

	@Override
	protected String getPrefFileName()
	{
		// The file name the base loader opens; renaming it makes installs lose values already
		// stored under the old name.
		return "wefi_defaults";
	}

	public boolean ui_getIsEulaRequired()
	{
		return getBoolean("ui_eula_required", true);
	}

	public boolean ui_ShowEulaReminder()
	{
		return getBoolean("ui_show_eula_reminder", true);
	}

	public String engine_getProductName()
	{
		return getString("engine_product_name", "WeFi");
	}

	public int engine_getDomainId()
	{
		return getInt("engine_domain_id", 0);
	}

	/** Lower numbers are stronger claims to be the connection manager among WeFi installs. */
	public int engine_getBuildPriority()
	{
		// The default of 0 applies whenever an install's file sets no priority.
		return getInt("engine_build_priority", 0);
	}

	public int engine_getMotionRecognitionIntervalSec()
	{
		return getInt("engine_motion_recognition_interval_sec", 60);
	}

	public boolean engine_getFindWifiByLocation()
	{
		return getBoolean("engine_find_wifi_by_location", true);
	}

	public boolean engine_getFindWifiByProvider()
	{
		return getBoolean("engine_find_wifi_by_provider", false);
	}

	public boolean engine_getFindWifiByProviderTruConnect()
	{
		return getBoolean("engine_find_wifi_by_provider_truconnect", false);
	}

	/** The scans a network must have been seen in to be recommended as frequently seen (SPoC). */
	public int engine_getSpocMinScans()
	{
		return getInt("engine_spoc_min_scans", 3);
	}

	public boolean engine_getFullMeasurements()
	{
		return getBoolean("engine_full_measurements", false);
	}
}
