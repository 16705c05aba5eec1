package com.bratenor.sdk.common;

/**
 * Why an internet search (looking for a working network) ended.
 */
public enum WeFiSearchEndReason
{
}
