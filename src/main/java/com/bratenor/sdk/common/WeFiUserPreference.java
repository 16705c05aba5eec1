/*
 * Two-valued enum that WeFiSpotPreference parcels; UPRF_NONE means no preference is set.
 */
package com.bratenor.sdk.common;

/**
 * User's preference for an access point.
 */
public enum WeFiUserPreference
{
	UPRF_NONE, UPRF_BLACKLIST
}
