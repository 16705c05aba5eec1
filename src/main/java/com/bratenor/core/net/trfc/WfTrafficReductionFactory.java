/*
 * Forwards GetInstance to WfTrafficReduction.GetInstance and returns the result typed as
 * WfTrafficReductionItf.
 */
package com.bratenor.core.net.trfc;

public class WfTrafficReductionFactory
{
	public static WfTrafficReductionItf GetInstance()
	{
		return WfTrafficReduction.GetInstance();
	}
}
