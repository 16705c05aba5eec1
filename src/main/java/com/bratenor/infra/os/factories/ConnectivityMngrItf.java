/*
 * Wraps the OS connectivity queries the engine uses, each network typed by the SDK's
 * connection-type enums.
 */
package com.bratenor.infra.os.factories;

import android.net.NetworkInfo;

import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.types.hes.TConnType;

/**
 * The OS's connectivity facts: networks, the active one and whether mobile data is on.
 */
public interface ConnectivityMngrItf
{
	NetworkInfo[] getAllNetworkInfo();

	NetworkInfo getNetworkInfo(WeFiDataConnectionType connType);

	NetworkInfo getActiveNetworkInfo();

	boolean getMobileDataEnabled();

	TConnType getActiveConnectionType();
}
