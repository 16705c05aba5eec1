package com.bratenor.engine.sdk.callback;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsColl;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

import java.util.Map;

/**
 * A callback for every registered SDK client that subscribed to matchingCallback, run on the SDK
 * task pool. A client that cannot be reached is dropped.
 */
public abstract class BroadcastRunnable extends WeFiRunnable
{
	private final SdkClientsColl m_clnts;

	public BroadcastRunnable(SdkClientsColl clnts)
	{
		super(PoolExecutor.SDK_TASKS, "BroadcastRunnable");
		m_clnts = clnts;
	}

	protected abstract WeFiCallbackBitFlags matchingCallback();

	public abstract void activate(SdkClient clnt, WeFiSdkClientIdentity identity) throws RemoteException;

	@Override
	public void onRun()
	{
		long bit = matchingCallback().getValue();
		for (Map.Entry<WeFiSdkClientIdentity, SdkClient> e : m_clnts.all().entrySet())
		{
			if ((e.getKey().levelFlags() & bit) == 0)
			{
				continue;
			}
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
}
