package com.bratenor.sdk.common;

/**
 * Importance of a software update the engine announces.
 */
public enum WeFiUpdateImportance
{
}
