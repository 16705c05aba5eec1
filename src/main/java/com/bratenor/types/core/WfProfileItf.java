/*
 * Two read-only getters that pair a saved network's Ssid with its TEncMode.
 */
package com.bratenor.types.core;

import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.types.Ssid;

/**
 * A saved Wi-Fi network (profile): its name and encryption.
 */
public interface WfProfileItf
{
	Ssid GetSsid();

	TEncMode GetEncMode();
}
