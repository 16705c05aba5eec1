/*
 * Test outcomes: still checking, verified, no internet, captive portal, and the WISPr login cases.
 */
package com.bratenor.sdk.common;

/**
 * Result of the engine's internet test on the active Wi-Fi network.
 */
public enum WeANDSFInternetStatus
{
	WF_CHECK_IN_PROGRESS, WF_INTERNET_VERIFIED, WF_NO_INTERNET, WF_CAPTIVE, WF_WISPR_NO_CREDENTIALS, WF_WISPR_WRONG_CREDENTIALS,
	WF_WISPR_NEEDS_USER_APPROVAL_FOR_LOGIN
}
