/*
 * SET_STAY_CONNECTED request with one boolean, boxed into the argument array on each args call.
 * reset replaces the client and the status together.
 */
package com.bratenor.sdk.client;

/**
 * The SET_STAY_CONNECTED request to the SDK service.
 */
class SetStayConnectedStatusCallable extends WeFiRemoteCallable
{
	private boolean m_status;

	SetStayConnectedStatusCallable(WeFiBaseClient client, boolean status)
	{
		reset(client, status);
	}

	void reset(WeFiBaseClient client, boolean status)
	{
		m_client = client;
		m_status = status;
	}

	@Override
	int code()
	{
		return SdkProtocol.SET_STAY_CONNECTED;
	}

	@Override
	Object[] args()
	{
		return new Object[] {m_status};
	}
}
