package com.bratenor.core;

/**
 * The AP manager as the engine and SDK actions reach it through CoreFactory.
 */
public interface ApMgrItf
{
	/** Hands a device tag (encrypted, Base64) to the behaviour reports for the server. */
	void ReportTag(String tag);
}
