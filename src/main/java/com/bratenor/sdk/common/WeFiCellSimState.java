package com.bratenor.sdk.common;

/**
 * State of the SIM card.
 */
public enum WeFiCellSimState
{
}
