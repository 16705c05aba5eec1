/*
 * Thrown from WfFloodgateItf.Pass; WfSocket.Connect reports it as SRT_GENERAL_ERROR.
 */
package com.bratenor.net.fgate;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * Traffic refused because the floodgate's data limit is reached.
 */
public class WfFloodgateException extends WfException
{
	public WfFloodgateException(String message)
	{
		super(message);
	}
}
