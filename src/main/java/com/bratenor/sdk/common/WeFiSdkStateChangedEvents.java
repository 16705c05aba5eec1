package com.bratenor.sdk.common;

/**
 * Which part of the extended state an onExtendedStateChanged event is about.
 */
public enum WeFiSdkStateChangedEvents
{
}
