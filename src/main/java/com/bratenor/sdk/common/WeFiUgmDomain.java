/*
 * Four-valued enum; renaming a constant breaks the match against the page's tags.
 */
package com.bratenor.sdk.common;

/**
 * Domain the user tags a network with on the UGM page; the page's tag is matched to these names.
 */
public enum WeFiUgmDomain
{
	HOME, WORK, PUBLIC, OTHER
}
