package com.bratenor.types.sys;

import com.bratenor.types.hes.TConnType;

/**
 * The device's state as the core sees it.
 */
public interface WfSystemStateMgrItf
{
	/** The connection data goes over now. */
	TConnType GetDeviceActiveConnectionType();
}
