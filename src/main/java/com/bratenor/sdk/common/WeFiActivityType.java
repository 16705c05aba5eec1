/*
 * Screen kinds an activity reports about itself: home, settings and the tag dialog.
 */
package com.bratenor.sdk.common;

/**
 * Kind of a WeFi screen, as each activity reports it.
 */
public enum WeFiActivityType
{
	HOME_SCREEN_ACTIVITY, SETTINGS_ACTIVITY, UGM_DIALOG_ACTIVITY
}
