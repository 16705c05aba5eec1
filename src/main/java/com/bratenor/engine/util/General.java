package com.bratenor.engine.util;

import com.bratenor.sdk.common.WeFiSettingsData;

/**
 * TEMP (owner: e7): the settings sent with an init reply.
 */
public class General
{
	public static WeFiSettingsData getWefiSettings()
	{
		return new WeFiSettingsData();
	}
}
