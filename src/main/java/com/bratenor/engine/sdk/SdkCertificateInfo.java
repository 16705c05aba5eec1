/*
 * Holds the key a client sent with init and answers the validity check for a set of level flags.
 * Both paths of isValid log a warning with those flags and return GENERAL_ERROR.
 */
package com.bratenor.engine.sdk;

import com.bratenor.sdk.common.WeANDSFResults;

/**
 * A client's developer key, the licence an SDK client inits with. A valid key is a certificate
 * the SDK's issuer signed for the callback levels the client asks for. This build holds no issuer
 * key to verify a signature with, so no key verifies and every key is refused.
 */
public class SdkCertificateInfo
{
	private final String m_key;

	public SdkCertificateInfo(String key)
	{
		m_key = key;
	}

	/** OK only for a key verified for levelFlags; anything that cannot be verified is refused. */
	public WeANDSFResults isValid(long levelFlags)
	{
		// A null or empty key changes only the log line, not the result.
		if (m_key == null || m_key.isEmpty())
		{
			SdkService.LOG.w("SdkCertificateInfo: no key for levels ", levelFlags);
			return WeANDSFResults.GENERAL_ERROR;
		}
		SdkService.LOG.w("SdkCertificateInfo: key cannot be verified for levels ", levelFlags);
		return WeANDSFResults.GENERAL_ERROR;
	}
}
