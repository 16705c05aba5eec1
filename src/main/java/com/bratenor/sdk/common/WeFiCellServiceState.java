/*
 * Two-valued enum; WeFiExtendedState.isCellOn treats any value other than POWER_OFF as on.
 */
package com.bratenor.sdk.common;

/**
 * State of the cellular voice/data service.
 */
public enum WeFiCellServiceState
{
	POWER_OFF, IN_SERVICE
}
