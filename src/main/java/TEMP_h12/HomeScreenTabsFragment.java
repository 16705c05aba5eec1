package com.bratenor.ui.main.homescreen;

/**
 * TEMP (owner: h11, home screen): only the connected BSSID the find-Wi-Fi manager reads, so the
 * manager and the find-Wi-Fi tabs compile while the real HomeScreenTabsFragment (on the pom's
 * excludes) waits for the home screen. Delete this file when that one comes off the excludes.
 */
public class HomeScreenTabsFragment
{
	static String s_connectedBssid = "";

	public static String getCurrentBssid()
	{
		return s_connectedBssid;
	}
}
