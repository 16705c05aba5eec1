/*
 * Sends SERVICE_VERSION with an empty argument array; reset lets one instance be pointed at
 * another client and sent again.
 */
package com.bratenor.sdk.client;

/**
 * The SERVICE_VERSION request to the SDK service.
 */
class WeFiSdkServiceVersionCallable extends WeFiRemoteCallable
{
	WeFiSdkServiceVersionCallable(WeFiBaseClient client)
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
		return SdkProtocol.SERVICE_VERSION;
	}

	@Override
	Object[] args()
	{
		return new Object[] {};
	}
}
