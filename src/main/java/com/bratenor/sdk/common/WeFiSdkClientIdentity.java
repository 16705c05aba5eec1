/*
 * Immutable parcelable wrapping one long bit mask, written and read as a single long.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * Identifies an SDK client to the service, with the callbacks it subscribed to (the OR of
 * WeFiCallbackBitFlags values).
 */
public class WeFiSdkClientIdentity extends SdkParcelable
{
	public static final Creator<WeFiSdkClientIdentity> CREATOR = creator(WeFiSdkClientIdentity.class, WeFiSdkClientIdentity::new);

	/**
	 * A 64-bit set, so at most 64 distinct callback flags fit in it.
	 */
	private long m_levelFlags;

	public WeFiSdkClientIdentity(long levelFlags)
	{
		m_levelFlags = levelFlags;
	}

	WeFiSdkClientIdentity(Parcel in)
	{
		m_levelFlags = in.readLong();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeLong(m_levelFlags);
	}

	public long levelFlags() { return m_levelFlags; }
}
