// A plain stand-in for Realm (io.realm), whose Android library is not served here whole and whose
// native part does not load on a desktop JVM; README names it.
package io.realm;

import android.content.Context;

/** Keeps the context Realm was started with and the default configuration. */
public class Realm
{
	private static Context s_context;
	private static RealmConfiguration s_defaultConfiguration;

	public static void init(Context context)
	{
		// Only stores the context; no native library is loaded.
		s_context = context;
	}

	public static void setDefaultConfiguration(RealmConfiguration configuration)
	{
		s_defaultConfiguration = configuration;
	}
}
