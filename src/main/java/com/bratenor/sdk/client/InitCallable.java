/*
 * INIT request. args reads the key and app info from the client at send time, not at construction,
 * so the client must store them before the request goes out, as init does.
 */
package com.bratenor.sdk.client;

/**
 * The init request: the callbacks the client wants (WeFiCallbackBitFlags bits), its developer key,
 * the client library's version and the calling app.
 */
class InitCallable extends WeFiRemoteCallable
{
	private Long m_flags;

	InitCallable(WeFiBaseClient client, Long flags)
	{
		reset(client, flags);
	}

	void reset(WeFiBaseClient client, Long flags)
	{
		m_client = client;
		m_flags = flags;
	}

	@Override
	int code()
	{
		return SdkProtocol.INIT;
	}

	@Override
	Object[] args()
	{
		return new Object[] {m_flags, m_client.m_key, WeFiBaseClient.CLIENT_VER, m_client.m_appInfo};
	}
}
