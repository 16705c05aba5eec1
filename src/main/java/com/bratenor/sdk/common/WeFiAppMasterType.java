/*
 * Role constants for an engine instance among apps sharing the device.
 */
package com.bratenor.sdk.common;

/**
 * Role an engine instance has among several WeFi-powered applications on the device.
 */
public enum WeFiAppMasterType
{
	UNKNOWN
}
