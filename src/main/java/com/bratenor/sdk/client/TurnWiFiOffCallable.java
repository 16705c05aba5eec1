/*
 * TURN_WIFI_OFF request with an empty argument list. Each args call allocates a new empty array,
 * and reset rebinds the client.
 */
package com.bratenor.sdk.client;

/**
 * The TURN_WIFI_OFF request to the SDK service.
 */
class TurnWiFiOffCallable extends WeFiRemoteCallable
{
	TurnWiFiOffCallable(WeFiBaseClient client)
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
		return SdkProtocol.TURN_WIFI_OFF;
	}

	@Override
	Object[] args()
	{
		return new Object[] {};
	}
}
