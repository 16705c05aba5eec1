/*
 * Carries the facts of one SIM slot's subscription, filled field by field through its setters by
 * whichever subscription source applies. Fields the source cannot provide keep their defaults: -1
 * for numbers, null for text, NOT_SUPPORTED for flags. These defaults match what the sources
 * return for an empty slot, so an unset field and a missing answer look the same.
 */
package com.bratenor.datapolling.factories.subscription.model;

import com.bratenor.datapolling.factories.subscription.WeFiSubscriptionBase.BoolVariants;

/**
 * The facts of one SIM slot's subscription, as its subscription source filled them.
 */
public class WeFiSubscriptionInfo
{
	/**
	 * -1 marks a number that was never set or had no answer.
	 */
	private int m_mcc = -1;
	private int m_mnc = -1;
	private int m_cardId = -1;
	private int m_carrierId = -1;
	private int m_simSlotIndex = -1;
	private int m_subscriptionId = -1;
	private int m_subscriptionType = -1;
	/**
	 * Text facts stay null until a source sets them.
	 */
	private String m_iccId;
	private String m_number;
	private String m_mccString;
	private String m_mncString;
	private String m_groupUuid;
	private String m_countryIso;
	private String m_displayName;
	private String m_carrierName;
	/**
	 * Starts as NOT_SUPPORTED, so a source that cannot say leaves it distinct from FALSE.
	 */
	private BoolVariants m_isEmbedded = BoolVariants.NOT_SUPPORTED;
	private BoolVariants m_isOpportunistic = BoolVariants.NOT_SUPPORTED;

	public void setMcc(int mcc) { m_mcc = mcc; }

	public void setMnc(int mnc) { m_mnc = mnc; }

	public void setCardId(int cardId) { m_cardId = cardId; }

	public void setCarrierId(int carrierId) { m_carrierId = carrierId; }

	public void setSimSlotIndex(int simSlotIndex) { m_simSlotIndex = simSlotIndex; }

	public void setSubscriptionId(int subscriptionId) { m_subscriptionId = subscriptionId; }

	public void setSubscriptionType(int subscriptionType) { m_subscriptionType = subscriptionType; }

	public void setIccId(String iccId) { m_iccId = iccId; }

	public void setNumber(String number) { m_number = number; }

	public void setMccString(String mccString) { m_mccString = mccString; }

	public void setMncString(String mncString) { m_mncString = mncString; }

	public void setGroupUuid(String groupUuid) { m_groupUuid = groupUuid; }

	public void setCountryIso(String countryIso) { m_countryIso = countryIso; }

	public void setDisplayName(String displayName) { m_displayName = displayName; }

	public void setCarrierName(String carrierName) { m_carrierName = carrierName; }

	public void setIsEmbedded(BoolVariants isEmbedded) { m_isEmbedded = isEmbedded; }

	public void setIsOpportunistic(BoolVariants isOpportunistic) { m_isOpportunistic = isOpportunistic; }
}
