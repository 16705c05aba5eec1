/*
 * Contract for the net layer's client sockets; WfNetGlobals.AllocateSocket hands out WfSocket.
 * Work starts on a pool thread through the observer, Connect reports success as a boolean, and the
 * reason for a failure is read back afterwards.
 */
package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * A TCP or SSL client socket whose work runs on a worker thread.
 */
public interface WfSocketItf extends WfUnknownItf
{
	/** Calls the observer's Socket_OnAsynchronousStart(cookie) on a worker thread. */
	void StartAsynchronously(WfUnknownItf cookie) throws WfException;

	/**
	 * Connects within timeoutMs: a plain socket to address, an SSL socket to host (it resolves
	 * the host itself and completes the handshake). False on failure, see GetLastError.
	 */
	boolean Connect(WfHostAddressItf address, String host, int port, int timeoutMs);

	/**
	 * SRT_OK after a successful Connect.
	 */
	TSocketResult GetLastError();

	String GetLastErrorString();

	boolean IsSslSocket();

	/** Closes the socket; a Connect in progress then fails. */
	void Close();
}
