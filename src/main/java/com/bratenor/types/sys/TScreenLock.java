/*
 * Two plain constants, locked first, carrying no value beyond their names.
 */
package com.bratenor.types.sys;

/**
 * Whether the screen is locked.
 */
public enum TScreenLock
{
	SLK_SCREEN_LOCKED, SLK_SCREEN_UNLOCKED
}
