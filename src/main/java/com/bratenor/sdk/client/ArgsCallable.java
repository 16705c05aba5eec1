/*
 * Holds a code and an argument array fixed at construction and hands both back unchanged, so one
 * class serves any request whose arguments are a plain list.
 */
package com.bratenor.sdk.client;

/**
 * A request that is its code and its arguments (the user's preference for a network, the user's
 * account with a realm, a tag of a network, a SPoC popup's button).
 */
class ArgsCallable extends WeFiRemoteCallable
{
	private final int m_code;
	private final Object[] m_args;

	ArgsCallable(WeFiBaseClient client, int code, Object... args)
	{
		m_client = client;
		m_code = code;
		m_args = args;
	}

	@Override
	int code()
	{
		return m_code;
	}

	@Override
	Object[] args()
	{
		return m_args;
	}
}
