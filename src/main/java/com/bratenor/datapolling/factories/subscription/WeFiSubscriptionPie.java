/*
 * Adds the eSIM flag on Android 9 to the base source's answers, as a three-state value.
 */
package com.bratenor.datapolling.factories.subscription;

import android.content.Context;
import android.telephony.SubscriptionInfo;

/**
 * Subscription source of Android 9: also tells whether the SIM is embedded (eSIM).
 */
class WeFiSubscriptionPie extends WeFiSubscriptionBase
{
	WeFiSubscriptionPie(Context context)
	{
		super(context);
	}

	static BoolVariants of(SubscriptionInfo info, boolean value)
	{
		// With no active subscription the flag is ignored and NOT_SUPPORTED comes back.
		return info == null ? BoolVariants.NOT_SUPPORTED : value ? BoolVariants.TRUE : BoolVariants.FALSE;
	}

	@Override
	public BoolVariants isEmbedded(int slotIndex)
	{
		SubscriptionInfo info = getActiveSubscriptionInfo(slotIndex);
		return of(info, info != null && info.isEmbedded());
	}
}
