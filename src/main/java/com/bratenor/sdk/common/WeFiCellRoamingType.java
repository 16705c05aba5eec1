package com.bratenor.sdk.common;

/**
 * Roaming state of the cellular network.
 */
public enum WeFiCellRoamingType
{
}
