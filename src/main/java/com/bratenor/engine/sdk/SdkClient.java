/*
 * Bundles what one registered client brought: the callback the service reaches it through, its
 * key, its library version and its calling app. All fields are final, so a client's details stay
 * fixed once it is built.
 */
package com.bratenor.engine.sdk;

import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeFiSdkClientVersion;

/**
 * A registered SDK client: its callback, the key it was let in with, its library version and app.
 */
public class SdkClient
{
	private final IWeANDSFCallback m_callback;
	private final SdkCertificateInfo m_certificate;
	private final WeFiSdkClientVersion m_version;
	private final WeANDSFCallingAppInfo m_appInfo;

	public SdkClient(IWeANDSFCallback callback, SdkCertificateInfo certificate, WeFiSdkClientVersion version, WeANDSFCallingAppInfo appInfo)
	{
		m_callback = callback;
		m_certificate = certificate;
		m_version = version;
		m_appInfo = appInfo;
	}

	public IWeANDSFCallback callback()
	{
		return m_callback;
	}

	/**
	 * Built from the app info and version only; the callback and key are left out.
	 */
	@Override
	public String toString()
	{
		return "SdkClient " + m_appInfo + " " + m_version;
	}
}
