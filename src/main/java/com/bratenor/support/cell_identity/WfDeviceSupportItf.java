package com.bratenor.support.cell_identity;

import android.telephony.TelephonyManager;

/**
 * Reads the device's modem ids, each the way the OS version allows.
 */
public interface WfDeviceSupportItf
{
	/** null when the device has none or the OS refuses it. */
	String getImei(TelephonyManager tm);

	/** null when the device has none or the OS refuses it. */
	String getMeid(TelephonyManager tm);
}
