/*
 * Gives each callback a single bit of a long mask through its ordinal.
 */
package com.bratenor.sdk.common;

/**
 * Callbacks an SDK client can subscribe to. Each constant owns one bit; a client passes the OR of
 * the bits it wants, and the service checks a callback's bit before calling it.
 */
public enum WeFiCallbackBitFlags
{
	onApListRefreshed, onApListRefreshedNoChange, onConnectRequestEnded, onInitReplyExtended, onWiFiStateChanged,
	onInternetSearchEndedExtended, onPasswordSet, onWeFiAutoModeChangedExtended, onWeFiExtendedStateReceived,
	onServiceDisconnected, onWeFiSdkServiceVersionReceived, onGetWeANDSFSetting, onApAffinityChanged, onSpeedtestDone;

	/**
	 * 1L << ordinal gives 1 for onApListRefreshed up to 8192 for onSpeedtestDone; asking for
	 * onConnectRequestEnded and onWiFiStateChanged gives 4|16 = 20. Reordering the constants
	 * changes every mask, and a 65th constant would wrap to bit 0.
	 */
	public long getValue() { return 1L << ordinal(); }
}
