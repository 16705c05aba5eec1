/*
 * Two-valued enum bracketing a stay-connected period the user requested.
 */
package com.bratenor.sdk.common;

/**
 * Start or end of a stay-connected period requested by the user.
 */
public enum WeFiStayConnectedEvent
{
	SCE_START, SCE_END
}
