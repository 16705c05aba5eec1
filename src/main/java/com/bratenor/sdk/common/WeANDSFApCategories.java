package com.bratenor.sdk.common;

/**
 * Category of an access point (venue type) as the WeANDSF data knows it.
 */
public enum WeANDSFApCategories
{
	NONE
}
