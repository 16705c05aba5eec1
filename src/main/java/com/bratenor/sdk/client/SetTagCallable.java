/*
 * SET_TAG request carrying one tag string, sent as given, null included. reset replaces the tag so
 * one instance serves repeated calls.
 */
package com.bratenor.sdk.client;

/**
 * The SET_TAG request to the SDK service.
 */
class SetTagCallable extends WeFiRemoteCallable
{
	private String m_tag;

	SetTagCallable(WeFiBaseClient client, String tag)
	{
		reset(client, tag);
	}

	void reset(WeFiBaseClient client, String tag)
	{
		m_client = client;
		m_tag = tag;
	}

	@Override
	int code()
	{
		return SdkProtocol.SET_TAG;
	}

	@Override
	Object[] args()
	{
		return new Object[] {m_tag};
	}
}
