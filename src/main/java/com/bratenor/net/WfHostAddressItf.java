/*
 * Wraps one InetAddress; WfNetGlobals.ResolveHost returns it, and plain WfSocket connections
 * connect to it.
 */
package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;

import java.net.InetAddress;

/**
 * A resolved host address (WfNetGlobals.ResolveHost).
 */
public interface WfHostAddressItf extends WfUnknownItf
{
	InetAddress GetInetAddress();
}
