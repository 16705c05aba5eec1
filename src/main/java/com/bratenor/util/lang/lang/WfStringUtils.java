/*
 * Gathers static string helpers: splitting, filtering characters, decoding bytes and comparing.
 */
package com.bratenor.util.lang.lang;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * String helpers of the portable core.
 */
public class WfStringUtils
{
	/** The "no string" value: null, which callers test with == null. */
	public static String NullString()
	{
		return null;
	}

	/** Splits at each occurrence of sep; empty pieces, also leading and trailing ones, are kept. */
	public static ArrayList<String> Split(String text, String sep)
	{
		// "a,,b," split at "," gives "a", "", "b", "", and a text without sep comes back as a
		// single piece.
		ArrayList<String> pieces = new ArrayList<String>();
		int from = 0;
		int at;
		while ((at = text.indexOf(sep, from)) >= 0)
		{
			pieces.add(text.substring(from, at));
			// Skipping the whole separator lets multi-character separators work: "a::b" at "::"
			// gives "a" and "b".
			from = at + sep.length();
		}
		pieces.add(text.substring(from));
		return pieces;
	}

	/** Drops spaces and control characters. */
	public static String RemoveSpacesAndControls(String text)
	{
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			// Keeps only characters above the space code other than DEL: " a\tb\n" becomes "ab".
			if (c > ' ' && c != 0x7F)
			{
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public static String BytesToString(byte[] bytes, int offset, int length, String charsetName) throws UnsupportedEncodingException
	{
		return new String(bytes, offset, length, charsetName);
	}

	/** Null-safe equality. */
	public static boolean Equals(String a, String b)
	{
		// Two nulls are equal; null and any string are not.
		return a == null ? b == null : a.equals(b);
	}
}
