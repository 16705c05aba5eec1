/*
 * Gives the process a single, lazily created low-level client and turns each UI request into a
 * callable bound to that client. Each public sender builds its callable from a protocol code and
 * arguments. It then hands the callable, with its own name for the log, to send, which runs it on
 * that same client.
 */
package com.bratenor.sdk.client;

import com.bratenor.base.BaseLogger;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.util.base.LogChannel;

/**
 * The process's WeFi client: it hands out the one WeFiLowLevelClient the app talks to the engine
 * through, and sends the UI's requests that carry their own values with it.
 */
public class WeFiClient
{
	/**
	 * Logs the failures that send catches, tagged with the request name passed in.
	 */
	private static final LogChannel LOG = BaseLogger.getLogger();
	/**
	 * Null until the first call to lowLevelClient; nothing here ever clears or replaces it, so
	 * every request shares one instance.
	 */
	private static WeFiLowLevelClient s_lowLevelClient;

	/**
	 * Synchronized on the class so that two threads racing through the first call cannot each
	 * build a client and lose one of them.
	 */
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
		send(new SetTagCallable(lowLevelClient(), tag), "reportTag");
	}

	/** Sends the user's preference for a network to the engine; a client that is not initialized drops it (logged). */
	public static void setUserPreference(WeFiSpotPreference pref)
	{
		send(new ArgsCallable(lowLevelClient(), SdkProtocol.SET_USER_PREFERENCE, pref), "setUserPreference");
	}

	/** Sends the user's account with a realm to the engine, where it is kept; a client that is not initialized drops it (logged). */
	public static void saveRealmCredentials(int realmId, String userName, String password, boolean autoLogin)
	{
		send(new ArgsCallable(lowLevelClient(), SdkProtocol.SAVE_REALM_CREDENTIALS, realmId, userName, password, autoLogin),
				"saveRealmCredentials");
	}

	/** Sends the auto login choice for an accept-terms realm to the engine. */
	public static void setAcceptTermsAutoLogin(int realmId, boolean autoLogin)
	{
		send(new ArgsCallable(lowLevelClient(), SdkProtocol.SET_ACCEPT_TERMS_AUTO_LOGIN, realmId, autoLogin), "setAcceptTermsAutoLogin");
	}

	/** Sends the user's tag of a network to the engine; a null domain clears it. */
	public static void setUgmTag(String ssid, WeFiUgmDomain domain)
	{
		send(new ArgsCallable(lowLevelClient(), SdkProtocol.SET_UGM_TAG, ssid, domain), "setUgmTag");
	}

	/** Sends the button the user pressed on the SPoC popup to the engine. */
	public static void notifySpocClicked(WeFiSpocButton button)
	{
		send(new ArgsCallable(lowLevelClient(), SdkProtocol.SPOC_CLICKED, button), "notifySpocClicked");
	}

	/**
	 * Runs the request through the shared client and catches only the two readiness exceptions, so
	 * anything else the client throws still reaches the UI caller.
	 */
	private static void send(WeFiRemoteCallable request, String name)
	{
		try
		{
			lowLevelClient().executeRemoteRequest(request);
		} catch (WeFiNotInitializedException | WeFiInvalidClientException e)
		{
			LOG.e(name + ": client not ready", e);
		}
	}

	/** Sends one of the UI's internal commands to the engine. */
	public static void sendInternalCmd(WeFiInternalCmds cmd) throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		// Unlike the other senders, this lets both readiness exceptions out, so the caller decides
		// what to do when the client is not ready.
		lowLevelClient().executeRemoteRequest(new InternalCmdCallable(lowLevelClient(), cmd));
	}
}
