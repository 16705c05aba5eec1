/*
 * Parcelable around one OS NetworkInfo, created only from a Parcel and parcelled as a nested
 * object through NetworkInfo.CREATOR.
 */
package com.bratenor.sdk.common;

import android.net.NetworkInfo;
import android.os.Parcel;

/**
 * The WiMAX side of the engine state: the OS network info of the WiMAX interface, if any.
 */
public class WeFiWimaxInfo extends SdkParcelable
{
	public static final Creator<WeFiWimaxInfo> CREATOR = creator(WeFiWimaxInfo.class, WeFiWimaxInfo::new);

	private NetworkInfo m_wimaxNetworkInfo;

	WeFiWimaxInfo(Parcel in)
	{
		m_wimaxNetworkInfo = readObject(in, NetworkInfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		writeObject(out, m_wimaxNetworkInfo, flags);
	}

	public NetworkInfo getWimaxNetworkInfo() { return m_wimaxNetworkInfo; }
}
