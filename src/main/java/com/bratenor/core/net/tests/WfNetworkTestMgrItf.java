package com.bratenor.core.net.tests;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Manager for network tests. Exposes only an immediate bandwidth test trigger.
 */
public interface WfNetworkTestMgrItf extends WfUnknownItf
{
	/*
	 * Forces a bandwidth test to be executed right away.
	 */
	public void ForceBandwidthTest( );
}
