package dtct.html;

import java.util.ArrayList;

/**
 * A login recipe for a whole HTTP request: URL, body and cookies as recipes, the method, and
 * the delay before sending it.
 */
public class WfHttpRequestData
{
	public WfHtmlLoginDataSpecList mUrl;
	public WfHtmlLoginDataSpecList mPostMessage;
	public ArrayList<WfHtmlLoginDataSpecList> mCookies;
	public THttpRequestMethod mMethod = THttpRequestMethod.HRM_GET;
	public int mDelaySec;
}
