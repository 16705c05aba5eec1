/*
 * IWefiSettingChanger returns it for the monitor, server-provisioned and API-requested client
 * modes.
 */
package com.bratenor.sdk.common;

/**
 * Client mode a provisioning source asks for: active (WeFi connects), monitor (WeFi only watches) or no preference.
 */
public enum ProvisionClientMode
{
	DONT_CARE, ACTIVE_MODE, MONITOR_MODE
}
