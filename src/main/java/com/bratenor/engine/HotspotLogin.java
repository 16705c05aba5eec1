/*
 * Decides whether the active network reaches the internet. When the network is captive, it walks
 * the portal's login pages until the rounds run out. Test stores the check's redirect target in
 * m_portalUrl and Login starts from it, so Test runs first on the same instance. fetch records
 * each final page URL in m_pageUrl, which Login uses to resolve relative links, so one instance
 * serves one test-and-login sequence.
 */
package com.bratenor.engine;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.text.TextUtils;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import dtct.html.THtmlLoginCredsUseStatus;
import dtct.html.WfHtmlLoginPageDecoder;

/**
 * The engine's internet test and hotspot login on the active network. With the system property
 * wefi.captive.check set to a URL, the test fetches it: an empty 204 answer is the internet, a
 * redirect or a page is a captive portal, no answer is no internet. Without it the OS's verdict on
 * the active network stands, and a login starts from the usual check URL.
 * <p>
 * The login fetches the portal's page, decodes it with WfHtmlLoginPageDecoder (the realm's
 * credentials filled in, the terms accepted), submits the form as the decoder says and follows the
 * pages it names; a page that is a form again is decoded and submitted in turn. Then it tests again.
 */
public class HotspotLogin
{
	public static final String PROPERTY = "wefi.captive.check";
	private static final String CHECK_URL = "http://connectivitycheck.gstatic.com/generate_204";
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);
	private static final int TIMEOUT_MS = 10000;
	private static final int MAX_PAGES = 4;

	/** Where the portal's page is: where the captive check led. */
	private String m_portalUrl = System.getProperty(PROPERTY, CHECK_URL);
	/** The URL of the last page fetched, after its redirects. */
	private String m_pageUrl;

	public WeANDSFInternetStatus Test()
	{
		String url = System.getProperty(PROPERTY);
		if (url == null)
		{
			return osVerdict();
		}
		try
		{
			HttpURLConnection conn = open(url);
			// Redirects are not followed, so the portal's Location header reaches this code.
			conn.setInstanceFollowRedirects(false);
			int code = conn.getResponseCode();
			String location = conn.getHeaderField("Location");
			conn.disconnect();
			// Only a 204 counts as internet. A 200 with a body, a redirect or any other status
			// marks the network captive.
			if (code == HttpURLConnection.HTTP_NO_CONTENT)
			{
				return WeANDSFInternetStatus.WF_INTERNET_VERIFIED;
			}
			// A relative Location, such as a bare path, is resolved against the check URL, and an
			// absolute one is kept as it is. With no Location, the check URL itself becomes the
			// portal page.
			m_portalUrl = location == null ? url : new URL(new URL(url), location).toString();
			return WeANDSFInternetStatus.WF_CAPTIVE;
		} catch (IOException e)
		{
			LOG.i("captive check: ", e);
			return WeANDSFInternetStatus.WF_NO_INTERNET;
		}
	}

	private static WeANDSFInternetStatus osVerdict()
	{
		ConnectivityManager cm = SingleWeFiApp.getInstance().ConnMgr();
		Network network = cm.getActiveNetwork();
		NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
		if (caps == null)
		{
			return WeANDSFInternetStatus.WF_NO_INTERNET;
		}
		// The captive flag is checked before validation, so a network carrying both flags reads as
		// captive.
		if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_CAPTIVE_PORTAL))
		{
			return WeANDSFInternetStatus.WF_CAPTIVE;
		}
		return caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED) ? WeANDSFInternetStatus.WF_INTERNET_VERIFIED
				: WeANDSFInternetStatus.WF_NO_INTERNET;
	}

	/**
	 * Logs in to the captive network ssid with the realm's account (realm may be null), then tests
	 * again: a login form with no credentials to fill gives WF_WISPR_NO_CREDENTIALS, and credentials
	 * sent without the internet after them (or asked for again) WF_WISPR_WRONG_CREDENTIALS.
	 */
	public WeANDSFInternetStatus Login(String ssid, WeFiOpnRealmInfo realm)
	{
		String user = realm == null ? null : realm.getUserName();
		String password = realm == null ? null : realm.getPassword();
		String realmId = realm == null ? null : String.valueOf(realm.getRealmId());
		// Set once any round has used credentials. It makes a second credentials request end the
		// rounds, and it turns a final result other than internet into wrong credentials.
		boolean credsSent = false;
		try
		{
			String page = fetch(m_portalUrl, null, null);
			for (int i = 0; i < MAX_PAGES; i++)
			{
				WfHtmlLoginPageDecoder decoder = WfHtmlLoginPageDecoder.Create(ssid, page, m_pageUrl, null, user, password, realmId, ssid);
				// A page the decoder does not take as a login form ends the rounds, and the final
				// test decides the result.
				if (!decoder.Decode())
				{
					break;
				}
				THtmlLoginCredsUseStatus creds = decoder.CredsUseStatus();
				// Having no credentials to fill is fatal only when the page can neither be passed
				// by accepting terms nor submitted as it stands.
				if (creds == THtmlLoginCredsUseStatus.CUS_NO_CREDS && !decoder.IsAcceptTerms() && !decoder.IsImmediateSubmit())
				{
					return WeANDSFInternetStatus.WF_WISPR_NO_CREDENTIALS;
				}
				// The portal asking for credentials again after they were sent ends the rounds.
				// Unless the final test then finds the internet, Login returns wrong credentials.
				if (creds == THtmlLoginCredsUseStatus.CUS_CREDS_USED && credsSent)
				{
					break;
				}
				credsSent |= creds != THtmlLoginCredsUseStatus.CUS_NO_CREDS;
				LOG.i("login to ", ssid, ": ", decoder.UseHttpPostMethod() ? "POST " : "GET ", decoder.SubmitUrlLog(), " ", decoder.SubmitBodyLog());
				// Waits the decoder's delay in whole seconds. An interrupt here stops the rounds
				// and goes straight to the final test.
				Thread.sleep(decoder.DelaySec() * 1000L);

				// the pages the decoder names instead of a submit, or after it
				ArrayList<String> next = new ArrayList<>();
				// When the decoder lists redirect URLs, the form is not submitted at all. Those
				// URLs, plus any next page, are fetched in order instead.
				if (decoder.AdditionalRedirectUrls() != null)
				{
					next.addAll(decoder.AdditionalRedirectUrls());
				}
				else
				{
					// A base URL declared by the page takes precedence over the fetched URL when
					// the submit target is resolved. The body is sent only for POST.
					String base = TextUtils.isEmpty(decoder.HtmlBaseUrl()) ? m_pageUrl : decoder.HtmlBaseUrl();
					page = fetch(new URL(new URL(base), decoder.SubmitUrl()).toString(), decoder.UseHttpPostMethod() ? decoder.SubmitBody() : null,
							decoder.Cookies());
				}
				if (decoder.ShouldProceedToNextPage())
				{
					next.add(decoder.NextPageUrl());
				}
				for (String url : next)
				{
					// Each follow-up URL is resolved against the previous fetch's final URL,
					// because fetch updates m_pageUrl every time. The last page fetched is what
					// the next round decodes.
					page = fetch(new URL(new URL(m_pageUrl), url).toString(), null, decoder.Cookies());
				}
			}
		} catch (IOException | InterruptedException e)
		{
			LOG.w("login to ", ssid, " stopped: ", e);
		}
		WeANDSFInternetStatus res = Test();
		// Example: credentials were posted but the test still sees the portal, giving
		// WF_WISPR_WRONG_CREDENTIALS. A terms-only login that fails returns the test's own status
		// instead.
		return credsSent && res != WeANDSFInternetStatus.WF_INTERNET_VERIFIED ? WeANDSFInternetStatus.WF_WISPR_WRONG_CREDENTIALS : res;
	}

	private static HttpURLConnection open(String url) throws IOException
	{
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		return conn;
	}

	/** The page at url (a form posted to it when postBody is given), its redirects followed. */
	private String fetch(String url, String postBody, ArrayList<String> cookies) throws IOException
	{
		HttpURLConnection conn = open(url);
		try
		{
			if (cookies != null && !cookies.isEmpty())
			{
				conn.setRequestProperty("Cookie", TextUtils.join("; ", cookies));
			}
			if (postBody != null)
			{
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				try (OutputStream out = conn.getOutputStream())
				{
					out.write(postBody.getBytes(StandardCharsets.UTF_8));
				}
			}
			// Statuses of 400 and up are read from getErrorStream, which can be null. The loop
			// then yields an empty page rather than throwing.
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream page = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) > 0; )
			{
				page.write(buf, 0, n);
			}
			m_pageUrl = conn.getURL().toString();
			return page.toString("UTF-8");
		} finally
		{
			conn.disconnect();
		}
	}
}
