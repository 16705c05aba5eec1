/*
 * INTERNAL_CMD request for one command. Unlike most callables it has no reset, so each command
 * needs a new instance.
 */
package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeFiInternalCmds;

/**
 * An internal command of the WeFi UI to its engine.
 */
class InternalCmdCallable extends WeFiRemoteCallable
{
	private WeFiInternalCmds m_cmd;

	InternalCmdCallable(WeFiBaseClient client, WeFiInternalCmds cmd)
	{
		m_client = client;
		m_cmd = cmd;
	}

	@Override
	int code()
	{
		return SdkProtocol.INTERNAL_CMD;
	}

	@Override
	Object[] args()
	{
		return new Object[] {m_cmd};
	}
}
