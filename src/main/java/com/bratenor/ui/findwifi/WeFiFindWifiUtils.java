/*
 * Static helpers that need init to run first: isNoInternet reads the connectivity service through
 * the stored application context, and runOnUiThread posts tab updates through the tab's activity.
 */
package com.bratenor.ui.findwifi;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * Device checks the find-Wi-Fi screens make, on the application context given at init.
 */
public class WeFiFindWifiUtils
{
	/**
	 * Null until init, so init must come before isNoInternet.
	 */
	private static Context s_appContext;

	public static void init(Context context)
	{
		// The application context outlives any activity, so storing it holds no screen in memory.
		s_appContext = context.getApplicationContext();
	}

	/** True when the active network, if any, has no validated internet access. */
	public static boolean isNoInternet()
	{
		ConnectivityManager cm = (ConnectivityManager) s_appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkCapabilities caps = cm.getNetworkCapabilities(cm.getActiveNetwork());
		// With no active network the capabilities are null, which counts as no internet, just like
		// an unvalidated network.
		return caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
	}

	/** Runs the update on the tab's UI thread (the search answer comes on a binder thread); dropped once the tab is gone. */
	static void runOnUiThread(Fragment tab, Runnable update)
	{
		FragmentActivity activity = tab.getActivity();
		if (activity != null)
		{
			activity.runOnUiThread(update);
		}
	}
}
