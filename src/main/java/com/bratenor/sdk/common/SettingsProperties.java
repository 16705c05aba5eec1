/*
 * Each constant names one changed setting; several match IWefiSettingChanger accessors, such as
 * the four notification ints, the diagnostic mode and its duration.
 */
package com.bratenor.sdk.common;

/**
 * Names the setting an onSettingsChange event is about.
 */
public enum SettingsProperties
{
	LAST_CLIENT_MODE_REQUESTED_BY_API, CROSS_WfApproveOpenNetworksEnabled, SHOW_OPEN_NETWORK_NOTIF, SHOW_CAPTIVE_NETWORK_NOTIF,
	SHOW_OPN_NETWORK_NOTIF, CROSS_WfSPOCSettingEnabled, SHOW_CONNECTED_WIFI_NOTIF, LAST_OPTIMIZE_BATTERY_REQUESTED_BY_API,
	CROSS_WfAutomaticWiFiOnEnabled, CROSS_WfSwitchWiFiSuspendMinutes, DIAGNOSTIC_MODE_ENABLE, LOG_LEVEL, DIAGNOSTIC_DURATION_IN_MINUTES
}
