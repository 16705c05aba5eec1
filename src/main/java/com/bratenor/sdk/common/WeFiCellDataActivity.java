package com.bratenor.sdk.common;

/**
 * Direction of traffic on the cellular data link.
 */
public enum WeFiCellDataActivity
{
}
