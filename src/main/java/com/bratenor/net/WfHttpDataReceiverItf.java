/*
 * Callback set an HTTP client drives. Redirect notices and OnComplete only inform, while the
 * status, header and body callbacks each return a decision that can stop the transfer.
 */
package com.bratenor.net;

import com.bratenor.util.lang.lang.WfUnknownItf;

/**
 * Receives an HTTP transfer step by step, on the client's worker thread; token is the one given
 * with the request. A step answered with HPD_CANCEL ends the transfer as WF_HTTP_CANCELLED.
 */
public interface WfHttpDataReceiverItf extends WfUnknownItf
{
	void HttpDataReceiver_OnFollowingRedirection(String newConnectUrl, WfUnknownItf token);

	THttpProgressDecision HttpDataReceiver_OnReturnCode(int code, String reasonPhrase, WfUnknownItf token);

	THttpProgressDecision HttpDataReceiver_OnHeader(String key, String value, WfUnknownItf token);

	/** isLast comes with the end of the body (then length may be 0). */
	THttpProgressDecision HttpDataReceiver_OnBodyPart(byte[] fragment, int length, boolean isLast, WfUnknownItf token);

	/**
	 * WF_HTTP_OK does not mean a 2xx status; the status comes separately through
	 * HttpDataReceiver_OnReturnCode.
	 */
	void HttpDataReceiver_OnComplete(TWfHttpResult result, WfUnknownItf token);
}
