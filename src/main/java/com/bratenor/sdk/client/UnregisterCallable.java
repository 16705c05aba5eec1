/*
 * UNREGISTER request with no arguments. The outcome arrives as the ON_UNREGISTER callback, which
 * clears the client's initialized flag.
 */
package com.bratenor.sdk.client;

/**
 * The UNREGISTER request to the SDK service.
 */
class UnregisterCallable extends WeFiRemoteCallable
{
	UnregisterCallable(WeFiBaseClient client)
	{
		reset(client);
	}

	void reset(WeFiBaseClient client)
	{
		m_client = client;
	}

	@Override
	int code()
	{
		return SdkProtocol.UNREGISTER;
	}

	@Override
	Object[] args()
	{
		return new Object[] {};
	}
}
