/*
 * Two plain constants, deactivated first, with no fields or methods.
 */
package com.bratenor.types.sys;

/**
 * Whether the device itself serves as a Wi-Fi hotspot.
 */
public enum TMobileHotspotState
{
	MHS_DEACTIVATED, MHS_ACTIVATED
}
