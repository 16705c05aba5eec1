/*
 * Contract for the version-specific subscription sources. Each getter looks up the active
 * subscription of one SIM slot and answers for it. When the slot has no active subscription, or
 * the platform cannot say, the answer is -1, null or NOT_SUPPORTED.
 */
package com.bratenor.datapolling.factories.subscription;

import android.telephony.SubscriptionInfo;

import com.bratenor.datapolling.factories.subscription.WeFiSubscriptionBase.BoolVariants;

import java.util.List;

/**
 * Facts of the active SIM subscription in a SIM slot; -1, null or NOT_SUPPORTED where the source
 * cannot give them.
 */
interface SubscriptionMgrItf
{
	boolean isMultiSim();

	int getSubscriptionId(int slotIndex);

	int getCardId(int slotIndex);

	int getCarrierId(int slotIndex);

	String getIccId(int slotIndex);

	int getSimSlotIndex(int slotIndex);

	int getSubscriptionType(int slotIndex);

	String getDisplayName(int slotIndex);

	String getCarrierName(int slotIndex);

	String getNumber(int slotIndex);

	int getMcc(int slotIndex);

	String getMccString(int slotIndex);

	int getMnc(int slotIndex);

	String getMncString(int slotIndex);

	String getCountryIso(int slotIndex);

	String getGroupUuid(int slotIndex);

	/**
	 * Answers have three states, and NOT_SUPPORTED must not be read as FALSE.
	 */
	BoolVariants isEmbedded(int slotIndex);

	BoolVariants isOpportunistic(int slotIndex);

	List<SubscriptionInfo> getActiveSubscriptionInfoList();
}
