/*
 * Names which network test a connection runs next, or none.
 */
package com.bratenor.core.net.tests;

/**
 * The network test a connection runs next.
 */
public enum TTestType
{
	TST_NONE, TST_LATENCY, TST_PEERS, TST_BANDWIDTH
}
