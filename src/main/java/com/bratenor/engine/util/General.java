package com.bratenor.engine.util;

import android.os.Parcel;

import com.bratenor.sdk.common.WeFiOpnInfo;

/**
 * Helpers the engine's parts share.
 */
public class General
{
	/** A copy of the operator-network details that later changes leave alone; null for null. */
	public static WeFiOpnInfo cloneWfOpnItf(WeFiOpnInfo opn)
	{
		if (opn == null)
		{
			return null;
		}
		Parcel parcel = Parcel.obtain();
		try
		{
			opn.writeToParcel(parcel, 0);
			parcel.setDataPosition(0);
			return WeFiOpnInfo.CREATOR.createFromParcel(parcel);
		} finally
		{
			parcel.recycle();
		}
	}
}
