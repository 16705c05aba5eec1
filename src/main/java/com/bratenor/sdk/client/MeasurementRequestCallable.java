/*
 * MEASUREMENT_REQUEST with no arguments beyond the callback binder that transact puts first; reset
 * only swaps the owning client.
 */
package com.bratenor.sdk.client;

/**
 * The MEASUREMENT_REQUEST request to the SDK service.
 */
class MeasurementRequestCallable extends WeFiRemoteCallable
{
	MeasurementRequestCallable(WeFiBaseClient client)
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
		return SdkProtocol.MEASUREMENT_REQUEST;
	}

	@Override
	Object[] args()
	{
		return new Object[] {};
	}
}
