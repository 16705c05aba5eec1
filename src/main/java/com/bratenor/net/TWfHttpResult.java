/*
 * Passed to HttpDataReceiver_OnComplete once a transfer has ended.
 */
package com.bratenor.net;

/**
 * How an HTTP transfer ended: completed (whatever the status code), cancelled by the receiver,
 * timed out, or failed.
 */
public enum TWfHttpResult
{
	WF_HTTP_OK, WF_HTTP_CANCELLED, WF_HTTP_TIMEOUT, WF_HTTP_ERROR
}
