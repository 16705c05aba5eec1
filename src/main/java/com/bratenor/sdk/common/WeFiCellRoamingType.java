/*
 * Three-valued enum classifying where the device roams relative to its SIM.
 */
package com.bratenor.sdk.common;

/**
 * Roaming state of the cellular network: at home, in another network of the SIM's country, or
 * abroad.
 */
public enum WeFiCellRoamingType
{
	NOT_ROAMING, DOMESTIC, INTERNATIONAL
}
