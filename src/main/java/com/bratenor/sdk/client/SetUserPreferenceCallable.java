package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeFiSpotPreference;

/**
 * The SET_USER_PREFERENCE request to the SDK service.
 */
class SetUserPreferenceCallable extends WeFiRemoteCallable
{
	private final WeFiSpotPreference m_pref;

	SetUserPreferenceCallable(WeFiBaseClient client, WeFiSpotPreference pref)
	{
		m_client = client;
		m_pref = pref;
	}

	@Override
	int code()
	{
		return SdkProtocol.SET_USER_PREFERENCE;
	}

	@Override
	Object[] args()
	{
		return new Object[] {m_pref};
	}
}
