package com.bratenor.net;

import com.bratenor.net.fgate.WfFloodgateException;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;

/**
 * An asynchronous HTTP client: the response comes to the receiver.
 */
public interface WfHttpClientItf extends WfUnknownItf
{
	/**
	 * Starts a GET of url with a connect and read timeout in ms (0: none), sending cookies
	 * ("name=value", may be null). Throws when the floodgate refuses or the URL is bad.
	 */
	void IssueHttpGet(String url, WfHttpDataReceiverItf receiver, int timeoutMs, WfUnknownItf token, ArrayList<String> cookies)
			throws WfFloodgateException, WfException;
}
