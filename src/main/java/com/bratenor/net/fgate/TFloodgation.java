/*
 * Given with each socket and passed through WfNetGlobals.PassFloodgate to the installed floodgate.
 */
package com.bratenor.net.fgate;

/**
 * How a connection meets the floodgate: its traffic is always counted, and with
 * FGN_REPORT_AND_STOP_ON_LIMIT it is also refused once the connection's data limit is reached.
 */
public enum TFloodgation
{
	FGN_REPORT, FGN_REPORT_AND_STOP_ON_LIMIT
}
