/*
 * Reads the advertising id and the limit-ad-tracking flag from Google Play services.
 */
package com.bratenor.datapolling.factories.advertising;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The device's advertising id and the user's "limit ad tracking" choice, read from Google Play
 * services. Both calls block and must not run on the main thread.
 */
public class AdvertisingInfo
{
	/** Throws when Google Play services cannot answer. */
	public static boolean isLimitAdTrackingEnabled(Context ctx) throws Exception
	{
		return AdvertisingIdClient.getAdvertisingIdInfo(ctx).isLimitAdTrackingEnabled();
	}

	/** null when the user limited ad tracking or Google Play services cannot answer. */
	public static String getAdvertisingId(Context ctx)
	{
		try
		{
			AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
			// Each call queries Play services again; nothing is cached between calls.
			return info.isLimitAdTrackingEnabled() ? null : info.getId();
		}
		catch (Exception ex)
		{
			return null;
		}
	}
}
