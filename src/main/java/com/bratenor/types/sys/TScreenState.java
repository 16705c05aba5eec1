/*
 * Two plain constants, off first, carrying no value beyond their names.
 */
package com.bratenor.types.sys;

/**
 * Whether the screen is on.
 */
public enum TScreenState
{
	SST_SCREEN_OFF, SST_SCREEN_ON
}
