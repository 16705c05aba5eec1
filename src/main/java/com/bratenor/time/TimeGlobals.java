/*
 * One shared clock object is built once when the class loads, and GetFactory hands the same
 * instance to every caller. Its two readings pass straight through to WeFiTimeType.
 */
package com.bratenor.time;

import com.bratenor.util.base.WeFiTimeType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Hands out the core's clock, backed by WeFiTimeType.
 */
public class TimeGlobals
{
	private static final TimeFactoryItf s_factory = new TimeFactoryItf()
	{
		@Override
		public long GmtTime()
		{
			return WeFiTimeType.currentTimeMillis();
		}

		@Override
		public long LocalTime()
		{
			return WeFiTimeType.localTimeInMillis();
		}

		@Override
		public String TimeString(long time)
		{
			// A new formatter is built on each call, so concurrent callers never share a
			// SimpleDateFormat, which is not thread-safe. The pattern uses the default time zone.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date(time));
		}
	};

	public static TimeFactoryItf GetFactory()
	{
		return s_factory;
	}
}
