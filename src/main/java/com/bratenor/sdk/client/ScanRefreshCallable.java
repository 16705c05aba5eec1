/*
 * SCAN_REFRESH request. args is empty, so only the callback binder is sent, and reset rebinds the
 * client.
 */
package com.bratenor.sdk.client;

/**
 * The SCAN_REFRESH request to the SDK service.
 */
class ScanRefreshCallable extends WeFiRemoteCallable
{
	ScanRefreshCallable(WeFiBaseClient client)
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
		return SdkProtocol.SCAN_REFRESH;
	}

	@Override
	Object[] args()
	{
		return new Object[] {};
	}
}
