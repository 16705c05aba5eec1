/*
 * Result languages a WeANDSFSearchFilter can ask for.
 */
package com.bratenor.sdk.common;

/**
 * Language a hotspot search asks its results in.
 */
public enum WeANDSFLanguage
{
	ENGLISH, THAI
}
