/*
 * Reads per-subscription SIM facts by position in the active list, plus the raw list itself.
 */
package com.bratenor.infra.os.factories;

import android.telephony.SubscriptionInfo;

import java.util.List;

/**
 * Facts of the active SIM subscriptions, each asked by its position in the active list; -1 or
 * null when there is none.
 */
public interface SubscriptionMgrItf
{
	boolean isMultiSim();

	/**
	 * Position indexes the active list, not the physical SIM slot; getSimSlotIndex gives the slot.
	 */
	int getSubscriptionId(int position);

	String getIccId(int position);

	int getSimSlotIndex(int position);

	String getDisplayName(int position);

	String getCarrierName(int position);

	String getNumber(int position);

	int getDataRoaming(int position);

	int getMcc(int position);

	int getMnc(int position);

	String getCountryIso(int position);

	List<SubscriptionInfo> getActiveSubscriptionInfoList();
}
