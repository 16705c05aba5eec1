/*
 * Runs HTTP GETs on a pool thread and streams every step to a WfHttpDataReceiverItf: return code,
 * each redirect, headers, body parts and the final result. Redirects are followed by hand so the
 * receiver sees each one and can cancel at any step. Every request passes the floodgate once up
 * front with 0 bytes, then once per body part with its length; in the strict mode the floodgate
 * can refuse it.
 */
package com.bratenor.cross.factories.urlc;

import android.text.TextUtils;

import com.bratenor.net.THttpProgressDecision;
import com.bratenor.net.TWfHttpResult;
import com.bratenor.net.WfHttpClientItf;
import com.bratenor.net.WfHttpDataReceiverItf;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.net.fgate.TFloodgation;
import com.bratenor.net.fgate.WfFloodgateException;
import com.bratenor.net.util.WfNetUtils;
import com.bratenor.types.hes.TConnType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The HTTP client of this platform, over HttpURLConnection. It follows redirects itself (telling
 * the receiver), and its traffic passes the floodgate.
 */
public class WfHttpClient implements WfHttpClientItf
{
	/**
	 * After 5 redirects the sixth response is delivered as is, even if it is another redirect.
	 */
	private static final int MAX_REDIRECTS = 5;
	private final TFloodgation m_floodgation;

	/** stopOnLimit: refuse requests once the data limit is reached (else only count them). */
	public WfHttpClient(boolean stopOnLimit)
	{
		m_floodgation = stopOnLimit ? TFloodgation.FGN_REPORT_AND_STOP_ON_LIMIT : TFloodgation.FGN_REPORT;
	}

	@Override
	public void IssueHttpGet(String url, final WfHttpDataReceiverItf receiver, final int timeoutMs, final WfUnknownItf token,
			final ArrayList<String> cookies) throws WfFloodgateException, WfException
	{
		final URL first;
		try
		{
			first = new URL(url);
		} catch (MalformedURLException e)
		{
			throw new WfException("Bad URL " + url);
		}
		// The URL check and the first floodgate pass run on the caller's thread, so their
		// exceptions reach the caller instead of OnComplete.
		WfNetGlobals.PassFloodgate(m_floodgation, TConnType.CNT_NONE, 0);
		new WeFiRunnable(PoolExecutor.GLOBAL_TASKS, "WfHttpClient")
		{
			@Override
			public void onRun()
			{
				// The receiver always gets OnComplete with the outcome, including cancel, timeout
				// and error.
				receiver.HttpDataReceiver_OnComplete(Get(first, receiver, timeoutMs, token, cookies), token);
			}
		}.submitOnThreadPool();
	}

	private TWfHttpResult Get(URL url, WfHttpDataReceiverItf receiver, int timeoutMs, WfUnknownItf token, ArrayList<String> cookies)
	{
		HttpURLConnection connection = null;
		try
		{
			for (int redirects = 0; ; redirects++)
			{
				connection = (HttpURLConnection) url.openConnection();
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(timeoutMs);
				connection.setReadTimeout(timeoutMs);
				if (cookies != null && !cookies.isEmpty())
				{
					connection.setRequestProperty("Cookie", TextUtils.join("; ", cookies));
				}
				int code = connection.getResponseCode();
				if (receiver.HttpDataReceiver_OnReturnCode(code, connection.getResponseMessage(), token) == THttpProgressDecision.HPD_CANCEL)
				{
					return TWfHttpResult.WF_HTTP_CANCELLED;
				}
				String location = connection.getHeaderField("Location");
				// Stops on any response that is not an automatic redirect, on a missing Location
				// header, or at the redirect cap.
				if (!WfNetUtils.IsHttpAutoRedirection(code) || location == null || redirects == MAX_REDIRECTS)
				{
					break;
				}
				// Location is resolved against the current URL, so relative targets work.
				url = new URL(url, location);
				// The previous hop is closed before the next one opens; the finally block closes
				// only the last connection.
				connection.disconnect();
				receiver.HttpDataReceiver_OnFollowingRedirection(url.toString(), token);
			}
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet())
			{
				// HttpURLConnection keys the status line with null; it is skipped, so only real
				// headers reach the receiver.
				for (String value : header.getKey() == null ? new ArrayList<String>() : header.getValue())
				{
					if (receiver.HttpDataReceiver_OnHeader(header.getKey(), value, token) == THttpProgressDecision.HPD_CANCEL)
					{
						return TWfHttpResult.WF_HTTP_CANCELLED;
					}
				}
			}
			// Codes of 400 and above read the error stream, which may be null; then no body parts
			// are sent, only the final empty one.
			InputStream in = connection.getResponseCode() >= 400 ? connection.getErrorStream() : connection.getInputStream();
			byte[] buffer;
			int length;
			// A new buffer for each part: the receiver may keep it.
			while (in != null && (length = in.read(buffer = new byte[4096])) > 0)
			{
				// A refusal here ends the request as WF_HTTP_ERROR through the catch below.
				WfNetGlobals.PassFloodgate(m_floodgation, TConnType.CNT_NONE, length);
				if (receiver.HttpDataReceiver_OnBodyPart(buffer, length, false, token) == THttpProgressDecision.HPD_CANCEL)
				{
					return TWfHttpResult.WF_HTTP_CANCELLED;
				}
			}
			// An empty part flagged as last marks the end of the body.
			receiver.HttpDataReceiver_OnBodyPart(new byte[0], 0, true, token);
			return TWfHttpResult.WF_HTTP_OK;
		} catch (SocketTimeoutException e)
		{
			return TWfHttpResult.WF_HTTP_TIMEOUT;
		} catch (IOException | WfFloodgateException e)
		{
			return TWfHttpResult.WF_HTTP_ERROR;
		} finally
		{
			if (connection != null)
			{
				connection.disconnect();
			}
		}
	}
}
