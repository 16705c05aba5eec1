/*
 * CONNECT_WITH_PASSWORD request that carries the access point and then the password, in that order
 * after the callback binder. reset replaces both values and the owning client together.
 */
package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeFiAPInfo;

/**
 * The CONNECT_WITH_PASSWORD request to the SDK service.
 */
class ConnectWithPasswordCallable extends WeFiRemoteCallable
{
	private WeFiAPInfo m_apInfo;
	private String m_pswd;

	ConnectWithPasswordCallable(WeFiBaseClient client, WeFiAPInfo apInfo, String pswd)
	{
		reset(client, apInfo, pswd);
	}

	void reset(WeFiBaseClient client, WeFiAPInfo apInfo, String pswd)
	{
		m_client = client;
		m_apInfo = apInfo;
		m_pswd = pswd;
	}

	@Override
	int code()
	{
		return SdkProtocol.CONNECT_WITH_PASSWORD;
	}

	@Override
	Object[] args()
	{
		return new Object[] {m_apInfo, m_pswd};
	}
}
