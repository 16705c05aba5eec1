package com.bratenor.net.fgate;

import com.bratenor.types.hes.TConnType;

/**
 * The data limiter that the net layer's sockets and HTTP clients pass their traffic through
 * (installed with WfNetGlobals.SetFloodgate).
 */
public interface WfFloodgateItf
{
	/**
	 * Counts bytes going over connType (CNT_NONE: the device's active connection). Throws when
	 * the policy stops on limit and that connection's limit is reached.
	 */
	void Pass(TFloodgation policy, TConnType connType, long bytes) throws WfFloodgateException;
}
