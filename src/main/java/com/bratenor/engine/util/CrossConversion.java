/*
 * Maps Android-side values, the battery plug state and the SDK connection mode, onto the portable
 * core's enum types.
 */
package com.bratenor.engine.util;

import android.os.BatteryManager;

import com.bratenor.sdk.common.WeFiConnectionModeType;
import com.bratenor.types.TConnMode;
import com.bratenor.types.sys.TPowerSupply;

/**
 * Turns the engine's (Android) values into the portable core's.
 */
public class CrossConversion
{
	/** plugged is BatteryManager's EXTRA_PLUGGED value; 0 is the battery. */
	public static TPowerSupply fromWeFiPowerSupply(int plugged)
	{
		switch (plugged)
		{
			case BatteryManager.BATTERY_PLUGGED_AC:
				return TPowerSupply.PWS_AC_CHARGER;
			case BatteryManager.BATTERY_PLUGGED_USB:
				return TPowerSupply.PWS_USB_CHARGER;
			case BatteryManager.BATTERY_PLUGGED_WIRELESS:
				return TPowerSupply.PWS_WIRELESS_CHARGER;
			default:
				// Any other value, including 0 and plug types not listed here, counts as running
				// on the device battery.
				return TPowerSupply.PWS_DEVICE_BATTERY;
		}
	}

	/** Only the monitor mode is the core's monitor mode; the others connect automatically. */
	public static TConnMode fromWeFiConnectionModeType(WeFiConnectionModeType type)
	{
		// A null type fails the comparison and maps to WCM_AUTOMATIC.
		return type == WeFiConnectionModeType.MONITOR ? TConnMode.WCM_MONITOR_MODE : TConnMode.WCM_AUTOMATIC;
	}
}
