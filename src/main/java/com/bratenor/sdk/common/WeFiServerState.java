package com.bratenor.sdk.common;

/**
 * State of the engine's link to the WeFi server.
 */
public enum WeFiServerState
{
}
