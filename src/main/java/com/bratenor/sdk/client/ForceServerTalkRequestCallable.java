/*
 * FORCE_SERVER_TALK request with an empty argument list; only the callback binder is sent, and
 * reset only swaps the owning client.
 */
package com.bratenor.sdk.client;

/**
 * The FORCE_SERVER_TALK request to the SDK service.
 */
class ForceServerTalkRequestCallable extends WeFiRemoteCallable
{
	ForceServerTalkRequestCallable(WeFiBaseClient client)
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
		return SdkProtocol.FORCE_SERVER_TALK;
	}

	@Override
	Object[] args()
	{
		return new Object[] {};
	}
}
