package com.bratenor.sdk.common;

/**
 * Why a connect request of an SDK client ended.
 */
public enum WeFiConnectEndReason
{
	/** The OS took the network's profile and is connecting. */
	CONNECT_STARTED,
	/** The OS refused the profile or the connect. */
	CONNECT_REFUSED
}
