package com.bratenor.core.net.trfc;

import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * Traffic reduction: the server-pushed traffic limits and their counters, the server-talk
 * intervals handed to the server-talk gate, and the pacing of bandwidth tests per access point.
 */
public interface WfTrafficReductionItf extends WfServerTalkerLimitsItf
{
	/**
	 * Reads the limits, counters and intervals from config and follows their changes; gives the
	 * server-talk intervals and this limit check to serverTalker; reads the tested-AP lists.
	 */
	void Init(ApMgrInternalItf apMgr, WfServerTalkerLimitsAndCountersItf serverTalker) throws WfException;

	/** Adds amount to the limit's counter (kept in config under the counters path). */
	void AddToCounter(TTrafficReductionLimits limit, long amount) throws WfException;

	/**
	 * Whether a bandwidth test may run now on connType: on cell, no access point tested within
	 * bw_interval_cell is in the scan; on Wi-Fi, bw_interval_wifi passed since the last Wi-Fi test
	 * and the connected access point was not tested within bw_interval_ap.
	 */
	boolean CanStartBandwidthTest(TConnType connType);

	/** Records a bandwidth test that ended now on connType. */
	void OnBandwidthTestDone(TConnType connType);
}
