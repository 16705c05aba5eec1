package com.bratenor.infra;

/**
 * TEMP (owner: u10): the engine's version text.
 */
public class WeFiVersionManager
{
	public static String weFiVer()
	{
		return "1.0.0";
	}
}
