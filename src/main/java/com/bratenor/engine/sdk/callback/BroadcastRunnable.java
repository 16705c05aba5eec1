/*
 * Delivers a callback to the SDK clients whose identity flags include the bit of matchingCallback.
 * A plain run calls activate once per subscribed client, passing that client and its identity, and
 * removes any client whose call throws RemoteException. After submitOnce, every run instead calls
 * activate a single time with a client built around a proxy. Each method called on that proxy is
 * forwarded to the clients subscribed at that moment, with the same removal on RemoteException.
 */
package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsColl;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A callback for every registered SDK client that subscribed to matchingCallback, run on the SDK
 * task pool. A client that cannot be reached is dropped.
 */
public abstract class BroadcastRunnable extends WeFiRunnable
{
	private final SdkClientsColl m_clnts;
	/**
	 * Set by submitOnce and never cleared, so from then on the runnable always takes the
	 * single-call path.
	 */
	private boolean m_once;

	public BroadcastRunnable(SdkClientsColl clnts)
	{
		super(PoolExecutor.SDK_TASKS, "BroadcastRunnable");
		m_clnts = clnts;
	}

	protected abstract WeFiCallbackBitFlags matchingCallback();

	public abstract void activate(SdkClient clnt, WeFiSdkClientIdentity identity) throws RemoteException;

	/** False: submitOnce does not run without a subscribed client. */
	public boolean nullCallbackAllowed()
	{
		return true;
	}

	/**
	 * Runs activate once, on the SDK task pool, with a client whose callbacks reach every subscribed
	 * client: for work done once per request whose progress all of them follow (a speed test).
	 */
	public void submitOnce()
	{
		m_once = true;
		submitOnThreadPool();
	}

	@Override
	public void onRun() throws RemoteException
	{
		if (m_once)
		{
			if (subscribed().isEmpty() && !nullCallbackAllowed())
			{
				SdkService.LOG.w(getClass().getSimpleName(), ": no subscribed client");
				return;
			}
			activate(new SdkClient(toSubscribed(), null, null, null), null);
			return;
		}
		// Loops over the list built by subscribed, so removing a client from m_clnts inside the
		// loop does not change which clients this pass visits.
		for (Map.Entry<WeFiSdkClientIdentity, SdkClient> e : subscribed())
		{
			try
			{
				activate(e.getValue(), e.getKey());
			} catch (RemoteException ex)
			{
				SdkService.LOG.w("client unreachable, dropped: ", e.getValue());
				m_clnts.remove(e.getKey());
			}
		}
	}

	private List<Map.Entry<WeFiSdkClientIdentity, SdkClient>> subscribed()
	{
		long bit = matchingCallback().getValue();
		List<Map.Entry<WeFiSdkClientIdentity, SdkClient>> subscribed = new ArrayList<>();
		for (Map.Entry<WeFiSdkClientIdentity, SdkClient> e : m_clnts.all().entrySet())
		{
			// Example: levelFlags 0b0110 with bit 0b0100 gives 0b0100, so the client is
			// subscribed. With bit 0b0001 the result is 0, so it is not.
			if ((e.getKey().levelFlags() & bit) != 0)
			{
				subscribed.add(e);
			}
		}
		return subscribed;
	}

	/** A callback that makes each call on every client subscribed at that time. */
	private IWeANDSFCallback toSubscribed()
	{
		return (IWeANDSFCallback) Proxy.newProxyInstance(IWeANDSFCallback.class.getClassLoader(), new Class<?>[] {IWeANDSFCallback.class},
				(proxy, method, args) -> {
					if (method.getDeclaringClass() == Object.class)
					{
						// Object's methods, such as toString and hashCode, run on this
						// BroadcastRunnable instead of being forwarded to clients.
						return method.invoke(this, args);
					}
					// The subscriber list is rebuilt for every proxied call, so a client that
					// subscribes or is dropped during a long activate is reflected in the next
					// call.
					for (Map.Entry<WeFiSdkClientIdentity, SdkClient> e : subscribed())
					{
						try
						{
							method.invoke(e.getValue().callback(), args);
						} catch (InvocationTargetException ex)
						{
							// Only RemoteException drops a client. Any other exception from a
							// callback is rethrown, and the remaining clients miss this call.
							if (!(ex.getCause() instanceof RemoteException))
							{
								throw ex.getCause();
							}
							SdkService.LOG.w("client unreachable, dropped: ", e.getValue());
							m_clnts.remove(e.getKey());
						}
					}
					return null;
				});
	}
}
