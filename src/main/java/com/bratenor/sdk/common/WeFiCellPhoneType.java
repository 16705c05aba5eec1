/*
 * Enum of phone radio types; reordering the constants would change every ordinal that callers rely
 * on.
 */
package com.bratenor.sdk.common;

/**
 * Radio type of the phone (GSM, CDMA, ...). The ordinal is TelephonyManager's PHONE_TYPE_ value.
 */
public enum WeFiCellPhoneType
{
	NONE, GSM, CDMA, SIP
}
