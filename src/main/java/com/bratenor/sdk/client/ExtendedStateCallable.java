/*
 * EXTENDED_STATE request with no arguments, so the sent parcel holds only the client's callback
 * binder. reset just rebinds the client.
 */
package com.bratenor.sdk.client;

/**
 * The EXTENDED_STATE request to the SDK service.
 */
class ExtendedStateCallable extends WeFiRemoteCallable
{
	ExtendedStateCallable(WeFiBaseClient client)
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
		return SdkProtocol.EXTENDED_STATE;
	}

	@Override
	Object[] args()
	{
		return new Object[] {};
	}
}
