package dtct.html;

import java.util.ArrayList;

/**
 * A resolved HTTP request (see WfHttpRequestItf).
 */
public class WfHttpRequest implements WfHttpRequestItf
{
	private final THttpRequestMethod m_method;
	private final String m_url;
	private final String m_postMessage;
	private final ArrayList<String> m_cookies;
	private final String m_urlLog;
	private final String m_postMessageLog;
	private final int m_delaySec;

	private WfHttpRequest(THttpRequestMethod method, String url, String postMessage, ArrayList<String> cookies, String urlLog,
			String postMessageLog, int delaySec)
	{
		m_method = method;
		m_url = url;
		m_postMessage = postMessage;
		m_cookies = cookies;
		m_urlLog = urlLog;
		m_postMessageLog = postMessageLog;
		m_delaySec = delaySec;
	}

	public static WfHttpRequestItf CreateItf(THttpRequestMethod method, String url, String postMessage, ArrayList<String> cookies,
			String urlLog, String postMessageLog, int delaySec)
	{
		return new WfHttpRequest(method, url, postMessage, cookies, urlLog, postMessageLog, delaySec);
	}

	@Override
	public THttpRequestMethod Method()
	{
		return m_method;
	}

	@Override
	public String Url()
	{
		return m_url;
	}

	@Override
	public String PostMessage()
	{
		return m_postMessage;
	}

	@Override
	public ArrayList<String> Cookies()
	{
		return m_cookies;
	}

	@Override
	public String UrlLog()
	{
		return m_urlLog;
	}

	@Override
	public String PostMessageLog()
	{
		return m_postMessageLog;
	}

	@Override
	public int DelaySec()
	{
		return m_delaySec;
	}
}
