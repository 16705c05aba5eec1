/*
 * Each subclass supplies a protocol code and its arguments; send passes them to m_client's
 * transact, so m_client must be set first.
 */
package com.bratenor.sdk.client;

import android.os.RemoteException;

/**
 * One request of a client to the SDK service: its code and arguments, sent one way.
 */
abstract class WeFiRemoteCallable
{
	WeFiBaseClient m_client;

	abstract int code();

	abstract Object[] args();

	void send() throws RemoteException
	{
		m_client.transact(code(), args());
	}
}
