/*
 * Wraps the phone's telephony queries: cell identity and location, network and SIM operators,
 * device and subscriber ids, and signal strength. Permission failures turn into fallback values
 * instead of exceptions.
 */
package com.bratenor.infra.os.factories;

import android.telephony.CellInfo;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;

import com.bratenor.sdk.common.WeFiCellIdentityLte;
import com.bratenor.sdk.common.WeFiCellIdentityNr;

import java.util.List;

/**
 * The phone's telephony facts. Reads that need a permission the app lacks, or that fail, give a
 * fallback value instead of throwing.
 */
public interface TelephonyMngrItf
{
	/**
	 * Raw int codes. CellCmdsImpl maps this, data state, phone type and SIM state to SDK enums by
	 * ordinal.
	 */
	int getDataActivity();

	int getDataState();

	int getNetworkType();

	int getPhoneType();

	int getCallState();

	CellLocation getCellLocation();

	String getDeviceId();

	String getDeviceSoftwareVersion();

	String getLine1Number();

	List<CellInfo> getNeighboringCellInfo();

	String getNetworkCountryIso();

	String getNetworkOperator();

	String getNetworkOperatorName();

	String getSimCountryIso();

	String getSimOperator();

	String getSimOperatorName();

	String getSimSerialNumber();

	int getSimState();

	String getSubscriberId();

	/** The active subscription ids as "[1, 2]". */
	String getSubscriberIds();

	String getVoiceMailAlphaTag();

	String getVoiceMailNumber();

	boolean isNetworkRoaming();

	/**
	 * Returns a success flag rather than void, as the cell commands pass it to their caller.
	 */
	boolean listen(PhoneStateListener listener, int events);

	WeFiCellIdentityLte getLteCellIdentity();

	WeFiCellIdentityNr getNrCellIdentity();

	List<CellInfo> getAllCellInfo();

	/** dBm of the registered cell. */
	int getSignalStrength(int defaultValue);

	String getImei();

	String getMeid();

	void setSimOperatorName(String simOperatorName);
}
