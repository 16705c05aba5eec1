package com.bratenor.sdk.common;

/**
 * Kind of change to an installed application that the engine reports.
 */
public enum WeFiAppChange
{
}
