/*
 * Returned by each WfHttpDataReceiverItf step callback.
 */
package com.bratenor.net;

/**
 * A receiver's answer to each step of an HTTP transfer: go on or stop it.
 */
public enum THttpProgressDecision
{
	HPD_CONTINUE, HPD_CANCEL
}
