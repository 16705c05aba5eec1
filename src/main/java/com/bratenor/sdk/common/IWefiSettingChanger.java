/*
 * Groups the settings into client-mode and battery requests, startup and sound choices,
 * notification toggles, Wi-Fi automation and diagnostics, mostly as getter and setter pairs. Some
 * are read-only here, such as the server's provisioned mode, the quit-menu flag, the blacklist
 * timeout and the watchdog switches.
 */
package com.bratenor.sdk.common;

/**
 * Reads and changes the WeFi settings. The engine keeps the values; the UI reaches them through
 * the SDK client, and before init through the temporary settings store. Notification settings are
 * ints whose last digit is the on/off flag (11 on, 10 off).
 */
public interface IWefiSettingChanger
{
	/**
	 * Its setter is setMonitorMode; the getter drops the get prefix, as playSound does.
	 */
	ProvisionClientMode monitorMode();
	void setMonitorMode(ProvisionClientMode mode);
	ProvisionClientMode getServerProvisionClientMode();
	ProvisionClientMode getLastClientModeRequestedByApi();
	void setLastClientModeRequestedByApi(ProvisionClientMode mode);
	BatteryOptimizationStatus getLastBatteryOptRequestedByApi();
	void setLastBatteryOptRequestedByApi(BatteryOptimizationStatus status);

	boolean getWfApproveOpenNetworksEnabled();
	void setWfApproveOpenNetworksEnabled(boolean enabled);
	boolean getWeFiOnStartup();
	void setWeFiOnStartup(boolean enabled);
	/** Pairs with setWfTurnWiFiOnStartup: both name the one Wi-Fi-on-startup setting. */
	TurnWiFiOnPref getTurnWiFiOnStartup();
	void setWfTurnWiFiOnStartup(TurnWiFiOnPref pref);
	boolean playSound();
	void setPlaySound(boolean play);
	/** Index "0".."2" of the internet-notification choice. */
	String getCurInetNotif();
	void setCurInetNotif(String index);

	/**
	 * For these four ints, test value % 10: 11 % 10 is 1, meaning on, and 10 % 10 is 0, meaning
	 * off. Comparing the whole value with 1 would miss both.
	 */
	int getWfShowOpenNetworkNotif();
	void setWfShowOpenNetworkNotif(int value);
	int getWfShowCaptiveNetworkNotif();
	void setWfShowCaptiveNetworkNotif(int value);
	int getWfShowOpnNetworkNotif();
	void setWfShowOpnNetworkNotif(int value);
	int getWfShowConnectedWiFiNotif();
	void setWfShowConnectedWiFiNotif(int value);
	boolean getWfSPOCSettingEnabled();
	void setWfSPOCSettingEnabled(boolean enabled);

	boolean getWfAutomaticWiFiOnEnabled();
	boolean getWfCarrierAutomaticWiFiOnEnabled();
	int getWfSwitchWiFiSuspendMinutes();
	void setWfSwitchWiFiSuspendMinutes(int minutes);
	boolean getWifiControl();
	void setWifiControl(boolean control);

	boolean getDiagnosticMode();
	void setDiagnosticMode(boolean enabled);
	/**
	 * These minutes travel as a String, unlike the int suspend minutes, so callers must convert
	 * them.
	 */
	String getDiagnosticDurationInMinutes();
	void setDiagnosticDurationInMinutes(String minutes);
	boolean getEnableQuitMenu();
	boolean getShowUGMDialogForUserProfiles();
	long getRemoveFromBlacklistSeconds();
	boolean getWatchDogEnabled();
	boolean getWatchDogAlarmEnabled();
	String getConnectivityServerUrl();
	String getWefiVersion();
}
