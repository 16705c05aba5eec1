package com.bratenor.engine.logic;

/** TEMP (owner e7): stores the install time on the first version check. */
public class UpgradeManager
{
	private static final UpgradeManager s_inst = new UpgradeManager();

	public static UpgradeManager getInstance()
	{
		return s_inst;
	}

	public void checkVersionUpdate()
	{
		if (EnginePrefs.getInstance().installTime() == 0)
		{
			EnginePrefs.getInstance().setInstallTime(System.currentTimeMillis());
		}
	}
}
