/*
 * Carries a click type and an access point across a Parcel, writing the type as an ordinal and the
 * access point behind a presence marker, so either one may be null.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * Statistics event: the user acted on a WeFi notification or popup about an access point.
 */
public class NotificationClickedEvent extends SdkParcelable implements WeFiStatEventsITF
{
	public static final Creator<NotificationClickedEvent> CREATOR = creator(NotificationClickedEvent.class, NotificationClickedEvent::new);

	private WeFiNotifClickType m_clickType;
	private WeFiAPInfo m_accessPoint;

	public NotificationClickedEvent(WeFiNotifClickType clickType, WeFiAPInfo accessPoint)
	{
		m_clickType = clickType;
		m_accessPoint = accessPoint;
	}

	/**
	 * Reads in the same order that writeToParcel writes; changing either side alone would misread
	 * every later value.
	 */
	NotificationClickedEvent(Parcel in)
	{
		m_clickType = readEnum(in, WeFiNotifClickType.values());
		m_accessPoint = readObject(in, WeFiAPInfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		writeEnum(out, m_clickType);
		writeObject(out, m_accessPoint, flags);
	}
}
