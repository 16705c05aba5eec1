package com.bratenor.sdk.client;

/** TEMP (s8): the process's WeFi client; drops the tag. */
public class WeFiClient
{
	public static void reportTag(String tag)
	{
	}
}
