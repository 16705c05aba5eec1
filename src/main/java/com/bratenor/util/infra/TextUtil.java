/*
 * Wraps a text in double quotes.
 */
package com.bratenor.util.infra;

/**
 * Text helpers for Wi-Fi configuration values.
 */
public class TextUtil
{
	/** Puts the text in double quotes, the form WifiConfiguration keeps SSIDs in. */
	public static String convertToQuotedString(String text)
	{
		// A null text gives "null" in quotes; inner quotes are not escaped.
		return "\"" + text + "\"";
	}
}
