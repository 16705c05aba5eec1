/*
 * Extends the Android 9 source with facts that SubscriptionInfo offers from Android 10 on. Every
 * getter looks up the slot's active subscription again and falls back to -1 or null when the slot
 * has none. isOpportunistic uses the same three-state mapping as isEmbedded.
 */
package com.bratenor.datapolling.factories.subscription;

import android.content.Context;
import android.os.ParcelUuid;
import android.telephony.SubscriptionInfo;

/**
 * Subscription source of Android 10 and later: adds the card id, the MCC and MNC as text, the
 * group, the subscription type and whether the subscription is opportunistic.
 */
class WeFiSubscriptionQ extends WeFiSubscriptionPie
{
	WeFiSubscriptionQ(Context context)
	{
		super(context);
	}

	@Override
	public int getCardId(int slotIndex)
	{
		SubscriptionInfo info = getActiveSubscriptionInfo(slotIndex);
		// -1 here means the slot has no active subscription.
		return info != null ? info.getCardId() : -1;
	}

	@Override
	public String getMccString(int slotIndex)
	{
		SubscriptionInfo info = getActiveSubscriptionInfo(slotIndex);
		return info != null ? info.getMccString() : null;
	}

	@Override
	public String getMncString(int slotIndex)
	{
		SubscriptionInfo info = getActiveSubscriptionInfo(slotIndex);
		return info != null ? info.getMncString() : null;
	}

	@Override
	public String getGroupUuid(int slotIndex)
	{
		SubscriptionInfo info = getActiveSubscriptionInfo(slotIndex);
		ParcelUuid uuid = info != null ? info.getGroupUuid() : null;
		// null both when the slot has no subscription and when the subscription belongs to no
		// group.
		return uuid != null ? uuid.toString() : null;
	}

	@Override
	public int getSubscriptionType(int slotIndex)
	{
		SubscriptionInfo info = getActiveSubscriptionInfo(slotIndex);
		return info != null ? info.getSubscriptionType() : -1;
	}

	@Override
	public BoolVariants isOpportunistic(int slotIndex)
	{
		SubscriptionInfo info = getActiveSubscriptionInfo(slotIndex);
		// NOT_SUPPORTED when the slot is empty, TRUE or FALSE otherwise.
		return of(info, info != null && info.isOpportunistic());
	}
}
