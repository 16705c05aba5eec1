/*
 * CONNECT request for one access point. reset lets a client reuse the instance for a new target,
 * and args builds a fresh array on each call.
 */
package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeFiAPInfo;

/**
 * The CONNECT request to the SDK service.
 */
class ConnectCallable extends WeFiRemoteCallable
{
	private WeFiAPInfo m_apInfo;

	ConnectCallable(WeFiBaseClient client, WeFiAPInfo apInfo)
	{
		reset(client, apInfo);
	}

	void reset(WeFiBaseClient client, WeFiAPInfo apInfo)
	{
		m_client = client;
		m_apInfo = apInfo;
	}

	@Override
	int code()
	{
		return SdkProtocol.CONNECT;
	}

	@Override
	Object[] args()
	{
		return new Object[] {m_apInfo};
	}
}
