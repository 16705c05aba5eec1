package com.bratenor.sdk.client;

import android.content.Context;

import com.bratenor.sdk.common.WeANDSFCallingAppInfo;

/** TEMP (s8 owns the SDK client): init only; no engine connection. */
public class WeANDSFClient
{
	public void init(Context ctx, String devKey, IWeANDSFClientObserver observer, WeANDSFCallingAppInfo callingAppInfo)
	{
	}

	public void setTag(String tag)
	{
	}
}
