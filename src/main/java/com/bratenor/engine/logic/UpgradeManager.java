/*
 * Saves the app's first install time once and detects version changes between runs by comparing
 * the installed version code with the one saved in the engine preferences. One shared instance is
 * used, and the check is synchronized, so two callers racing on the same change get a single true
 * between them.
 */
package com.bratenor.engine.logic;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * Notices installs and updates of the app: keeps the install time and the version code last run.
 */
public class UpgradeManager
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	private static final UpgradeManager s_instance = new UpgradeManager();

	public static UpgradeManager getInstance()
	{
		return s_instance;
	}

	/** Stores the package's install time if not stored yet; true when the version changed since the last run. */
	public synchronized boolean checkVersionUpdate()
	{
		Context ctx = SingleWeFiApp.getInstance().App();
		EnginePrefs prefs = EnginePrefs.getInstance();
		long versionCode = 0;
		// If the package lookup below fails, the install time falls back to the current time and
		// the version code stays 0.
		long installTime = System.currentTimeMillis();
		try
		{
			PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
			versionCode = info.getLongVersionCode();
			installTime = info.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e)
		{
			LOG.e("checkVersionUpdate: no package info");
		}
		// A stored install time of 0 means "not yet set", so only the first run writes it and
		// later runs keep that value.
		if (prefs.installTime() == 0)
		{
			prefs.setInstallTime(installTime);
		}
		// A missing key reads as -1, so the first run reports an update: for example, -1 != 42
		// returns true and stores 42.
		int last = prefs.number("last_version_code", -1);
		if (last != versionCode)
		{
			// Saving the new code makes the next call with the same version take the false branch.
			prefs.setNumber("last_version_code", (int) versionCode);
			LOG.i("checkVersionUpdate: version ", last, " -> ", versionCode);
			return true;
		}
		return false;
	}
}
