/*
 * Keys of the traffic-reduction intervals that WfTrafficReduction keeps: three pace bandwidth
 * tests, four bound server talk.
 */
package com.bratenor.core.net.trfc;

/**
 * The traffic-reduction intervals: between bandwidth tests (minutes) and the server-talk bounds
 * (minutes, or meters for the location one).
 */
public enum TTrafficReductionIntervals
{
	TRI_BW_INTERVAL_CELL, TRI_BW_INTERVAL_WIFI, TRI_BW_INTERVAL_AP, TRI_SRVR_INTERVAL_MAX_LOCATION, TRI_SRVR_INTERVAL_MAX_TIME_CELL,
	TRI_SRVR_INTERVAL_MAX_TIME_WIFI, TRI_SRVR_INTERVAL_MIN_TIME
}
