/*
 * Three-valued enum for the popup answers yes, no and later.
 */
package com.bratenor.sdk.common;

/**
 * Button the user pressed on the SPoC (Wi-Fi available) popup.
 */
public enum WeFiSpocButton
{
	SPB_YES, SPB_NO, SPB_LATER
}
