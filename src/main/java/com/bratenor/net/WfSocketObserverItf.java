package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Runs the work of a socket on the socket's worker thread.
 */
public interface WfSocketObserverItf extends WfUnknownItf
{
	/** Called once on the worker thread after StartAsynchronously, with its cookie. */
	void Socket_OnAsynchronousStart(WfUnknownItf cookie);
}
