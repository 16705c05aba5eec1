/*
 * Runs one SDK client's request on the SDK task pool. onRun looks the client up by m_clntId in the
 * handler's client collection and passes it to the subclass's activate. When no client is
 * registered, the request is logged and dropped. A subclass that overrides nullCallbackAllowed to
 * return true instead gets activate called with a null client, and must handle that.
 */
package com.bratenor.engine.sdk.action;

import android.os.RemoteException;

import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkClientsColl;
import com.bratenor.engine.sdk.SdkEventsHandler;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * A request of one SDK client, run on the SDK task pool against the client registered under its
 * identity. Without a registered client it runs only if nullCallbackAllowed.
 */
public abstract class SdkDirectRunnable extends WeFiRunnable
{
	protected static final LoggerWrapper LOG = SdkService.LOG;

	protected final WeFiSdkClientIdentity m_clntId;
	private final SdkEventsHandler m_handler;

	public SdkDirectRunnable(WeFiSdkClientIdentity clntId, SdkEventsHandler handler)
	{
		super(PoolExecutor.SDK_TASKS, "SdkDirectRunnable");
		m_clntId = clntId;
		m_handler = handler;
	}

	public abstract void activate(SdkClient clnt, WeFiSdkClientIdentity clntId) throws RemoteException;

	public boolean nullCallbackAllowed()
	{
		return false;
	}

	/**
	 * Read through the handler on every call, so it gives the handler's current state rather than
	 * one captured at construction.
	 */
	protected WeFiExtendedState state()
	{
		return m_handler.state();
	}

	protected SdkClientsColl clntsColl()
	{
		return m_handler.sdkClnts();
	}

	@Override
	public void onRun() throws Exception
	{
		SdkClient clnt = clntsColl().get(m_clntId);
		if (clnt == null && !nullCallbackAllowed())
		{
			LOG.w(getClass().getSimpleName(), ": no registered client ", m_clntId);
			return;
		}
		activate(clnt, m_clntId);
	}
}
