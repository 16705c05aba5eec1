/*
 * Three-valued enum naming where a location fix came from.
 */
package com.bratenor.sdk.common;

/**
 * Source a location fix may come from.
 */
public enum WeFiLocationProvider
{
	GPS, NETWORK, GOOGLE_API
}
