package com.bratenor.sdk.common;

/**
 * Progress of the engine's communication-cache download, as reported to SDK clients.
 */
public enum CommCacheState
{
}
