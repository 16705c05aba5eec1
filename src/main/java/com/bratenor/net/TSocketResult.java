/*
 * Stored by WfSocket.Connect: SRT_OK on success, otherwise the failure's category.
 */
package com.bratenor.net;

/**
 * The last outcome of a socket operation.
 */
public enum TSocketResult
{
	SRT_OK, SRT_RESOLVE, SRT_CONNECTION_REFUSED, SRT_TIMEOUT, SRT_GENERAL_ERROR
}
