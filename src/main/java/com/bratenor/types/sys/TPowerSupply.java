/*
 * Four plain constants: the battery first, then three kinds of charger.
 */
package com.bratenor.types.sys;

/**
 * What powers the device: its battery or a charger, by kind.
 */
public enum TPowerSupply
{
	PWS_DEVICE_BATTERY, PWS_AC_CHARGER, PWS_USB_CHARGER, PWS_WIRELESS_CHARGER
}
