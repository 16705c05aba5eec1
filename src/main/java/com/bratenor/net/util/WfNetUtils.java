/*
 * Static range checks that classify an HTTP status code by number alone.
 */
package com.bratenor.net.util;

/**
 * HTTP status code classes.
 */
public class WfNetUtils
{
	/** 2xx. */
	public static boolean isHttpOk(int code)
	{
		// For example, 204 passes, while 199 and 300 do not.
		return code >= 200 && code < 300;
	}

	/** The redirects an HTTP client follows by itself: 301, 302, 303, 307 and 308. */
	public static boolean IsHttpAutoRedirection(int code)
	{
		return code == 301 || code == 302 || code == 303 || code == 307 || code == 308;
	}
}
