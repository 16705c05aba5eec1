/*
 * Three read-only getters through which callers get the cellular service state, the data state and
 * data availability.
 */
package com.bratenor.sdk.common;

/**
 * Read access to the current cellular state.
 */
public interface WeFiCellInfoGetter
{
	WeFiCellServiceState getCellServiceState();
	WeFiCellDataState getCellDataState();
	boolean isDataAvailable();
}
