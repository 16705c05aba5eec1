/*
 * Read and written through IWefiSettingChanger's last-battery-optimization-requested-by-API
 * accessors.
 */
package com.bratenor.sdk.common;

/**
 * Battery-optimization choice an SDK client last asked for: enable, disable or leave it to the user's setting.
 */
public enum BatteryOptimizationStatus
{
	ENABLE, DISABLE, DONT_CARE
}
