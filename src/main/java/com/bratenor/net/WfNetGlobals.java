/*
 * Static factory and gate for the net layer. AllocateSocket builds WfSocket instances. ResolveHost
 * and AllocateJsonObject wrap InetAddress lookup and org.json parsing in small lambdas and turn
 * their checked exceptions into WfException. A single volatile floodgate slot is set by
 * SetFloodgate and read by PassFloodgate, which sockets call before connecting.
 */
package com.bratenor.net;

import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.fgate.WfFloodgateException;
import com.bratenor.net.fgate.WfFloodgateItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.xcpt.WfException;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * The net layer's entry points: sockets, host resolution, JSON, and the floodgate all traffic
 * passes.
 */
public class WfNetGlobals
{
	/**
	 * Volatile so that a floodgate installed on one thread is seen by sockets connecting on pool
	 * threads.
	 */
	private static volatile WfFloodgateItf s_floodgate;

	/** A socket whose traffic over connType passes the floodgate with the given policy. */
	public static WfSocketItf AllocateSocket(WfSocketObserverItf observer, TFloodgation floodgation, TConnType connType, boolean isSsl)
	{
		return new WfSocket(observer, floodgation, connType, isSsl);
	}

	/** Resolves a host name or address literal; the message of the exception tells why not. */
	public static WfHostAddressItf ResolveHost(String host) throws WfException
	{
		try
		{
			// Blocks during DNS lookup when host is a name; an address literal is parsed without a
			// lookup.
			final InetAddress address = InetAddress.getByName(host);
			// The address is resolved once, so later GetInetAddress calls never resolve again.
			return () -> address;
		} catch (UnknownHostException e)
		{
			throw new WfException("Unknown host " + host);
		}
	}

	public static WfJsonObjectItf AllocateJsonObject(String json) throws WfException
	{
		try
		{
			final JSONObject object = new JSONObject(json);
			// A missing key surfaces as a WfException naming the key, and bad input as one
			// carrying the parser's message.
			return key ->
			{
				try
				{
					return object.getString(key);
				} catch (JSONException e)
				{
					throw new WfException("No string " + key + " in JSON");
				}
			};
		} catch (JSONException e)
		{
			throw new WfException("Bad JSON: " + e.getMessage());
		}
	}

	/** Installs the floodgate (null: none, all traffic passes). */
	public static void SetFloodgate(WfFloodgateItf floodgate)
	{
		s_floodgate = floodgate;
	}

	/** Hands traffic to the floodgate, if one is installed. */
	public static void PassFloodgate(TFloodgation policy, TConnType connType, long bytes) throws WfFloodgateException
	{
		// Read into a local once, so a concurrent SetFloodgate(null) cannot clear it between the
		// check and the call.
		WfFloodgateItf floodgate = s_floodgate;
		if (floodgate != null)
		{
			floodgate.Pass(policy, connType, bytes);
		}
	}
}
