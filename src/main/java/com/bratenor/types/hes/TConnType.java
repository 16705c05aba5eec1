/*
 * Four plain constants; CNT_NONE covers a device with no data connection.
 */
package com.bratenor.types.hes;

/**
 * The kind of the device's data connection.
 */
public enum TConnType
{
	CNT_NONE, CNT_WIFI, CNT_CELL, CNT_WIMAX
}
