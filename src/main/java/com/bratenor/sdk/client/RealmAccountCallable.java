package com.bratenor.sdk.client;

/**
 * A request about the user's account with a realm: SAVE_REALM_CREDENTIALS or
 * SET_ACCEPT_TERMS_AUTO_LOGIN, with its arguments.
 */
class RealmAccountCallable extends WeFiRemoteCallable
{
	private final int m_code;
	private final Object[] m_args;

	RealmAccountCallable(WeFiBaseClient client, int code, Object... args)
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
