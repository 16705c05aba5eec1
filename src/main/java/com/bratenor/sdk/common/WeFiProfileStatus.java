/*
 * Three-valued enum; two of its values tell apart who created an existing profile.
 */
package com.bratenor.sdk.common;

/**
 * Whether the device has a Wi-Fi profile for an access point, and who created it.
 */
public enum WeFiProfileStatus
{
	HAS_PROFILE_NOT_CREATED_BY_WEFI, HAS_PROFILE_CREATED_BY_WEFI, NO_PROFILE
}
