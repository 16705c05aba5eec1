/*
 * Enum of SIM card states whose declaration order fixes each ordinal, so inserting a constant in
 * the middle shifts the mapping.
 */
package com.bratenor.sdk.common;

/**
 * State of the SIM card. The ordinal is TelephonyManager's SIM_STATE_ value.
 */
public enum WeFiCellSimState
{
	UNKNOWN, ABSENT, PIN_REQUIRED, PUK_REQUIRED, NETWORK_LOCKED, READY, NOT_READY, PERM_DISABLED,
	CARD_IO_ERROR, CARD_RESTRICTED
}
