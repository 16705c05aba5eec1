/*
 * Enum of three request kinds: a vicinity search and two offline-cache operations.
 */
package com.bratenor.sdk.common;

/**
 * SDK requests whose status or failure the engine reports back.
 */
public enum WeFiRequests
{
	SEARCH_NETWORKS_IN_VICINITY, SAVE_APS_TO_OFFLINE_CACHE, CLEAN_OFFLINE_CACHE
}
