/*
 * Single-valued enum; its only value marks the end of a UGM update.
 */
package com.bratenor.sdk.common;

/**
 * Which part of the extended state an onExtendedStateChanged event is about.
 */
public enum WeFiSdkStateChangedEvents
{
	UGM_UPDATE_FINISHED
}
