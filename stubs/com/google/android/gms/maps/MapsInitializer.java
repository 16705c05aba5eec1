// A plain stand-in for Google Maps' MapsInitializer (play-services-maps), which is not served
// here; README names it.
package com.google.android.gms.maps;

import android.content.Context;

/** Readies the maps for use: here it keeps the context it was given. */
public final class MapsInitializer
{
	private static Context s_context;

	public static void initialize(Context context)
	{
		// Only stores it; Maps returns an int.
		s_context = context;
	}
}
