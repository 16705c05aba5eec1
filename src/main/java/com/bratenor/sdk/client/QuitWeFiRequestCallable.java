/*
 * QUIT request with an empty argument array; reset swaps the client so one instance can be reused.
 */
package com.bratenor.sdk.client;

/**
 * The QUIT request to the SDK service.
 */
class QuitWeFiRequestCallable extends WeFiRemoteCallable
{
	QuitWeFiRequestCallable(WeFiBaseClient client)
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
		return SdkProtocol.QUIT;
	}

	@Override
	Object[] args()
	{
		return new Object[] {};
	}
}
