/*
 * TURN_WIFI_ON request; no arguments follow the callback binder, and reset swaps only the owning
 * client.
 */
package com.bratenor.sdk.client;

/**
 * The TURN_WIFI_ON request to the SDK service.
 */
class TurnWiFiOnCallable extends WeFiRemoteCallable
{
	TurnWiFiOnCallable(WeFiBaseClient client)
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
		return SdkProtocol.TURN_WIFI_ON;
	}

	@Override
	Object[] args()
	{
		return new Object[] {};
	}
}
