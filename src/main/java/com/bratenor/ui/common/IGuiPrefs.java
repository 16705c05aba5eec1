/*
 * Declares the UI preferences: flags for which settings and menu items to show, the primary
 * screen, the better-than-cell SSID list, and the user's debug mode and distance units. Its enums
 * are stored by their ordinals.
 */
package com.bratenor.ui.common;

import java.util.ArrayList;

/**
 * The UI's own preferences: which settings and menu items the app shows, and the user's GUI choices.
 */
public interface IGuiPrefs
{
	/** When the settings screen offers automatic connectivity. */
	enum ShowManagedConnection
	{
		/**
		 * GuiPrefs stores these by ordinal, so their order must not change.
		 */
		SHOW_ALWAYS, SHOW_DEPEND_SERVER, SHOW_NEVER
	}

	/** Units for distances; the order is that of R.array.distanceUnitsStr. */
	enum DistanceUnits
	{
		/**
		 * US is 0 and METRIC is 1; these numbers are what gets stored.
		 */
		US, METRIC;

		public int getValue()
		{
			return ordinal();
		}

		public static DistanceUnits getDistanceUnits(int value)
		{
			// value must be 0 or 1; any other index throws ArrayIndexOutOfBoundsException.
			return values()[value];
		}
	}

	ShowManagedConnection getShowManagedConnections();
	boolean getShowOpenNetworksPref();
	boolean getShowSettingsAccountsItem();
	boolean getEnableBlacklist();
	boolean getShowBlacklistedNetworks();
	boolean getShowWefiOnStartup();
	boolean getShowSoundCheckbox();
	boolean getShowNotificationsSettings();
	boolean getShowNotificationPref();
	boolean getShowDistanceUnits();
	boolean getShowAutomaticWiFi();
	boolean getShowSuspendBatteryOptimization();
	boolean getShowBatteryOptimization();
	boolean getShowDiagnosticSettings();
	boolean getShowDiagnosticForeverDuration();
	boolean getShowWiFiSleepPolicySettings();
	boolean getShowWiFiOnStartupSettings();
	boolean getShowForceSendData();
	boolean getEnableFeedbackMenu();
	int getPrimaryActivity();
	ArrayList<String> getBetterCellMessageSsidsList();
	boolean getDebugMode();
	void setDebugMode(boolean debugMode);
	DistanceUnits getDistanceUnits();
	void setDistanceUnits(DistanceUnits units);
}
