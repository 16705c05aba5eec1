/*
 * Plain set of access point categories, carried by search responses and access point info.
 */
package com.bratenor.sdk.common;

/**
 * Category of an access point (venue type) as the WeANDSF data knows it; the engine's TCategory
 * without its CTG_ prefix.
 */
public enum WeANDSFApCategories
{
	NONE, PRIVATE, PUBLIC, OPERATOR
}
