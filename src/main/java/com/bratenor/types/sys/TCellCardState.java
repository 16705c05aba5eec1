/*
 * Two plain constants for the cellular radio being off or on.
 */
package com.bratenor.types.sys;

/**
 * The cellular radio's state.
 */
public enum TCellCardState
{
	CCS_SWITCHED_OFF, CCS_SWITCHED_ON
}
