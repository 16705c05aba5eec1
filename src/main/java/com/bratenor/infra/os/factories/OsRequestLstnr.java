/*
 * Lets the Wi-Fi command set report profile changes to the engine and learn whether the saved
 * profiles must be reread.
 */
package com.bratenor.infra.os.factories;

import com.bratenor.sdk.common.WeFiApProfile;

/**
 * The engine's side of the Wi-Fi commands: it hears of profile changes and says when the OS
 * reported that the saved profiles changed.
 */
public interface OsRequestLstnr
{
	void onWiFiProfilesChanged(WeFiApProfile[] profiles);

	boolean didProfilesChanged();

	/** The profiles were just read; clears the changed mark. */
	void profilesReadDone();
}
