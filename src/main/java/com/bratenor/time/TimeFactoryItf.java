/*
 * Both clock readings are milliseconds, and TimeString turns one of them into text.
 */
package com.bratenor.time;

/**
 * The portable core's clock: GMT and local time in milliseconds, and a readable form of a time.
 */
public interface TimeFactoryItf
{
	long GmtTime();

	long LocalTime();

	String TimeString(long time);
}
