package com.bratenor.sdk.client;

import com.bratenor.base.BaseLogger;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.util.base.LogChannel;

/**
 * The process's WeFi client: it hands out the one WeFiLowLevelClient the app talks to the engine
 * through, and sends device tags with it.
 */
public class WeFiClient
{
	private static final LogChannel LOG = BaseLogger.getLogger();
	private static WeFiLowLevelClient s_lowLevelClient;

	public static synchronized WeFiLowLevelClient lowLevelClient()
	{
		if (s_lowLevelClient == null)
		{
			s_lowLevelClient = new WeFiFindWifiClient();
		}
		return s_lowLevelClient;
	}

	/** Sends the tag to the engine; a client that is not initialized drops it (logged). */
	public static void reportTag(String tag)
	{
		try
		{
			lowLevelClient().executeRemoteRequest(new SetTagCallable(lowLevelClient(), tag));
		} catch (WeFiNotInitializedException | WeFiInvalidClientException e)
		{
			LOG.e("reportTag: client not ready", e);
		}
	}

	/** Sends the user's preference for a network to the engine; a client that is not initialized drops it (logged). */
	public static void setUserPreference(WeFiSpotPreference pref)
	{
		try
		{
			lowLevelClient().executeRemoteRequest(new SetUserPreferenceCallable(lowLevelClient(), pref));
		} catch (WeFiNotInitializedException | WeFiInvalidClientException e)
		{
			LOG.e("setUserPreference: client not ready", e);
		}
	}

	/** Sends one of the UI's internal commands to the engine. */
	public static void sendInternalCmd(WeFiInternalCmds cmd) throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		lowLevelClient().executeRemoteRequest(new InternalCmdCallable(lowLevelClient(), cmd));
	}
}
