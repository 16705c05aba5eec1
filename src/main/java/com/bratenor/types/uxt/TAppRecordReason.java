/*
 * Three pairs of opposing causes: pixel entry/exit, network connect/disconnect, and app
 * foreground/background.
 */
package com.bratenor.types.uxt;

/**
 * Why a UXT app record was opened or closed.
 */
public enum TAppRecordReason
{
	ARR_PIXEL_ENTRY, ARR_PIXEL_EXIT, ARR_NETWORK_CONNECTED, ARR_NETWORK_DISCONNECTED, ARR_APP_FOREGROUND, ARR_APP_BACKGROUND
}
