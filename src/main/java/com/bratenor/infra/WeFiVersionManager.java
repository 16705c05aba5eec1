package com.bratenor.infra;

/** TEMP (owner u10): minimal version source for the engine. */
public class WeFiVersionManager
{
	public static String weFiVer()
	{
		return "1.0.0";
	}
}
