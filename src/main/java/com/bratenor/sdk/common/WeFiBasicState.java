/*
 * Parcelable base for the engine state sent to clients; its constructors are package-private, so
 * only code in this package creates one, and CREATOR rebuilds it from a parcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * The engine state a client gets when it did not ask for the extended state. WeFiExtendedState
 * extends it, so the service can send either where a basic state is expected.
 */
public class WeFiBasicState extends SdkParcelable
{
	public static final Creator<WeFiBasicState> CREATOR = creator(WeFiBasicState.class, WeFiBasicState::new);

	WeFiBasicState()
	{
	}

	WeFiBasicState(Parcel in)
	{
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
	}
}
