package com.bratenor.net;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * A parsed JSON object (WfNetGlobals.AllocateJsonObject).
 */
public interface WfJsonObjectItf
{
	/** The string under key; throws when there is none. */
	String GetString(String key) throws WfException;
}
