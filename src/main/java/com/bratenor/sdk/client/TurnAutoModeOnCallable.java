/*
 * TURN_AUTO_ON request carrying nothing but the callback binder; reset lets one instance serve a
 * new or re-initialized client.
 */
package com.bratenor.sdk.client;

/**
 * The TURN_AUTO_ON request to the SDK service.
 */
class TurnAutoModeOnCallable extends WeFiRemoteCallable
{
	TurnAutoModeOnCallable(WeFiBaseClient client)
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
		return SdkProtocol.TURN_AUTO_ON;
	}

	@Override
	Object[] args()
	{
		return new Object[] {};
	}
}
