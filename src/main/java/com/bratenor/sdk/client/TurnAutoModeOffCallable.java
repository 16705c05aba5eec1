/*
 * TURN_AUTO_OFF request without arguments; reset only rebinds the client.
 */
package com.bratenor.sdk.client;

/**
 * The TURN_AUTO_OFF request to the SDK service.
 */
class TurnAutoModeOffCallable extends WeFiRemoteCallable
{
	TurnAutoModeOffCallable(WeFiBaseClient client)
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
		return SdkProtocol.TURN_AUTO_OFF;
	}

	@Override
	Object[] args()
	{
		return new Object[] {};
	}
}
