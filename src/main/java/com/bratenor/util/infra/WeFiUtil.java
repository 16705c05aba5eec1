/*
 * Tests whether external storage is mounted.
 */
package com.bratenor.util.infra;

import android.os.Environment;

import com.bratenor.ext.util.infra.WeFiUtilExt;

/**
 * The engine and UI's name for the WeFiUtilExt helpers, plus storage checks.
 */
public class WeFiUtil extends WeFiUtilExt
{
	public static boolean isExternalMemPresent()
	{
		// A read-only mount reports MEDIA_MOUNTED_READ_ONLY, so it gives false.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
