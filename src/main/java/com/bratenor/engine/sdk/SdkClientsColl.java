/*
 * Maps client identities to registered clients in a concurrent map, because death notifications
 * arrive on binder threads while requests and broadcasts read the map. Only clients whose callback
 * is an SdkCallbackProxy have a binder, so only they are linked to death and can be found by
 * binder.
 */
package com.bratenor.engine.sdk;

import android.os.IBinder;
import android.os.RemoteException;

import com.bratenor.sdk.common.WeFiSdkClientIdentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The registered SDK clients by identity. A client whose process dies is dropped.
 */
public class SdkClientsColl
{
	private final Map<WeFiSdkClientIdentity, SdkClient> m_clnts = new ConcurrentHashMap<>();

	public void addCallback(final WeFiSdkClientIdentity id, SdkClient clnt)
	{
		// Put before linking, so a failed link can undo the entry with remove.
		m_clnts.put(id, clnt);
		IBinder binder = binderOf(clnt);
		if (binder != null)
		{
			try
			{
				binder.linkToDeath(() -> remove(id), 0);
			} catch (RemoteException e)
			{
				// linkToDeath throws when the client's process is already gone, and the client is
				// dropped at once.
				remove(id);
			}
		}
	}

	public SdkClient get(WeFiSdkClientIdentity id)
	{
		return id == null ? null : m_clnts.get(id);
	}

	public void remove(WeFiSdkClientIdentity id)
	{
		m_clnts.remove(id);
	}

	public Map<WeFiSdkClientIdentity, SdkClient> all()
	{
		return m_clnts;
	}

	/** The identity of the client whose callback is binder, or null when it is not registered. */
	public WeFiSdkClientIdentity find(IBinder binder)
	{
		for (Map.Entry<WeFiSdkClientIdentity, SdkClient> e : m_clnts.entrySet())
		{
			// Compared by reference, so a request is attributed by the binder it arrived with, not
			// by any id it carries.
			if (binder != null && binder == binderOf(e.getValue()))
			{
				return e.getKey();
			}
		}
		return null;
	}

	private static IBinder binderOf(SdkClient clnt)
	{
		return clnt.callback() instanceof SdkCallbackProxy ? ((SdkCallbackProxy) clnt.callback()).binder() : null;
	}
}
