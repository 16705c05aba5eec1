/*
 * Holds one resource adapter for all threads: it reads as null until the app sets it, and the
 * volatile field makes each new value visible to every thread.
 */
package com.bratenor.ui.common;

/**
 * Holds the app's find-WiFi resource adapter for the library screens.
 */
public class WeFiFindWifiResFactory
{
	private static volatile WeFiFindWifiResItf s_res;

	public static void setWeFiFindWifiRes(WeFiFindWifiResItf res)
	{
		s_res = res;
	}

	public static WeFiFindWifiResItf getWeFiFindWifiRes()
	{
		return s_res;
	}
}
