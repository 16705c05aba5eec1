/*
 * Two plain constants, normal use or airplane mode, with no fields.
 */
package com.bratenor.types.sys;

/**
 * Whether the device's radios may be used.
 */
public enum TDeviceOperationMode
{
	DOM_NORMAL_MODE, DOM_AIRPLANE_MODE
}
