/*
 * Static helpers for text ids, the app's data folder path and short stack traces for logs.
 */
package com.bratenor.ext.util.infra;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WeFiUtilExt
{
	private static final int STACK_DEPTH = 8;

	/** A stable, non-negative id of a text: the first 8 bytes of its SHA-1. */
	public static Long createUniqueId(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			long id = 0;
			for (int i = 0; i < 8; i++)
			{
				// Folds the first 8 digest bytes into the long, most significant first: bytes 01
				// 02 through 08 give 0x0102030405060708.
				id = (id << 8) | (digest[i] & 0xFF);
			}
			// Clearing the sign bit keeps the id non-negative: a digest that starts with byte 0x9A
			// yields an id that starts with 0x1A.
			return id & Long.MAX_VALUE;
		} catch (NoSuchAlgorithmException e)
		{
			// SHA-1 is a digest every Java platform must provide, so this is not expected to
			// happen.
			throw new IllegalStateException(e);
		}
	}

	/** The app's private data folder, the parent of its files, databases and app_* folders. */
	public static String getHomeDir(Context ctx)
	{
		return ctx.getApplicationInfo().dataDir;
	}

	/** The caller's frames, for logs. */
	public static String getStackTraceStr()
	{
		return getStackTraceStr(STACK_DEPTH);
	}

	public static String getStackTraceStr(int depth)
	{
		// Frames 0-2 are getStackTrace and the getStackTraceStr calls themselves.
		return getStackTraceStr(depth, 3, Thread.currentThread().getStackTrace());
	}

	/** Up to depth frames after the first skip ones, as "Class.method:line" joined by " < ". */
	public static String getStackTraceStr(int depth, int skip, StackTraceElement[] trace)
	{
		StringBuilder sb = new StringBuilder();
		// Stops at whichever comes first, depth frames or the end of the trace, and a skip at or
		// past the end gives an empty string. Example: depth 2 and skip 3 list frames 3 and 4 as
		// "A.m:10 < B.n:20".
		for (int i = skip; i < trace.length && i < skip + depth; i++)
		{
			StackTraceElement f = trace[i];
			if (i > skip)
			{
				sb.append(" < ");
			}
			sb.append(f.getClassName()).append('.').append(f.getMethodName()).append(':').append(f.getLineNumber());
		}
		return sb.toString();
	}
}
