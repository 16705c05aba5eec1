/*
 * Binary enum whose two values allow or forbid UGM for an access point.
 */
package com.bratenor.sdk.common;

/**
 * Whether user-generated tagging (UGM) is allowed for an access point.
 */
public enum WeFiUgmStatus
{
	UGMS_ALLOWED, UGMS_NOT_ALLOWED
}
