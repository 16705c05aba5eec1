/*
 * Depends on constant order; inserting or moving a constant breaks the match with the OS values.
 */
package com.bratenor.sdk.common;

/**
 * Direction of traffic on the cellular data link. The ordinal is TelephonyManager's DATA_ACTIVITY_ value.
 */
public enum WeFiCellDataActivity
{
	NONE, IN, OUT, INOUT, DORMANT
}
