package com.bratenor.sdk.common;

import android.os.Parcelable;

/**
 * A statistics event. The UI sends events to the engine and the engine reports the ones it sent,
 * so every event travels in a Parcel.
 */
public interface WeFiStatEventsITF extends Parcelable
{
}
