/*
 * Feeds captive-portal pages to WfHtmlLoginPageDecoder through decode(), which creates a decoder
 * for the SSID and URL with fixed user name, password and realm arguments, then runs Decode once.
 * The cases cover forms turned into POST or GET requests with the credentials filled in, onclick
 * and onload script, and forms cut off mid-tag. Others register login recipes per SSID with
 * WfHtmlLoginDataSupplierDefault.AddLoginData, which build the request from spec lists instead of
 * the page. A recipe stays registered under its SSID, so each recipe case uses an SSID of its own.
 */
package dtct.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WfHtmlLoginPageDecoderTest
{
	private static WfHtmlLoginPageDecoder decode(String ssid, String page, String url)
	{
		// The password holds an '@' and a space, so the tests can see how each is encoded in a
		// body.
		WfHtmlLoginPageDecoder decoder = WfHtmlLoginPageDecoder.Create(ssid, page, url, null, "alice", "p@ss w", "CORP", ssid);
		decoder.Decode();
		return decoder;
	}

	@Test
	public void loginFormIsDecodedIntoAPostWithTheCredentials()
	{
		String page = "<html><head><title>Hotel</title></head><body>\n"
				+ "<form name=\"login\" method=\"post\" action=\"https://portal.example/login\">\n"
				+ "<input type=\"hidden\" name=\"session\" value=\"s1\">\n"
				+ "<input type=\"text\" name=\"user\">\n"
				+ "<input type=\"password\" name=\"pass\">\n"
				+ "<input type=\"submit\" name=\"go\" value=\"Sign in\">\n"
				+ "</form></body></html>";
		WfHtmlLoginPageDecoder decoder = decode("HotelWifi", page, "http://portal.example/");

		assertTrue(decoder.IsDecoded());
		assertEquals("https://portal.example/login", decoder.SubmitUrl());
		assertTrue(decoder.UseHttpPostMethod());
		// The body keeps the form's field order. The text and password fields take the given
		// credentials, '@' becomes %40 and the space '+', and the hidden and submit fields keep
		// their values.
		assertEquals("session=s1&user=alice&pass=p%40ss+w&go=Sign+in", decoder.SubmitBody());
		// The log variant masks both credential values with asterisks and leaves the other fields
		// as they are.
		assertEquals("session=s1&user=*****&pass=*****&go=Sign+in", decoder.SubmitBodyLog());
		assertEquals(THtmlLoginCredsUseStatus.CUS_CREDS_USED, decoder.CredsUseStatus());
		assertFalse("a password field: no accept-terms page", decoder.IsAcceptTerms());
		// No recipe is registered for this SSID, so the result came from the page itself.
		assertFalse(decoder.LoginDataForPageAvailable());
	}

	@Test
	public void acceptTermsFormIsDecodedIntoAGet()
	{
		String page = "<html><body><p>Please accept the terms of use.</p>\n"
				+ "<form action=\"/accept?src=portal\" method=\"get\">\n"
				+ "<input type=\"hidden\" name=\"mac\" value=\"00:11\">\n"
				+ "<input type=\"checkbox\" name=\"agree\">\n"
				+ "<input type=\"submit\" name=\"ok\" value=\"Accept\">\n"
				+ "</form></body></html>";
		WfHtmlLoginPageDecoder decoder = decode("CafeWifi", page, "http://cafe.example/terms");

		assertTrue(decoder.IsDecoded());
		assertTrue(decoder.IsAcceptTerms());
		assertFalse(decoder.UseHttpPostMethod());
		// For GET the fields are appended with '&' to the action, which already has a query. The
		// colon becomes %3A, the checkbox goes as on, and the body stays empty.
		assertEquals("/accept?src=portal&mac=00%3A11&agree=on&ok=Accept", decoder.SubmitUrl());
		assertEquals("", decoder.SubmitBody());
		// No field of this form took the credentials, so none were used.
		assertEquals(THtmlLoginCredsUseStatus.CUS_NO_CREDS, decoder.CredsUseStatus());
	}

	@Test
	public void submitButtonOnclickSetsAFieldBeforeTheBodyIsBuilt()
	{
		String page = "<html><body><form name=\"f\" action=\"http://gw.local/do\" method=\"post\">"
				+ "<input type=\"hidden\" name=\"act\" value=\"none\">"
				+ "<input type=\"button\" name=\"btn\" value=\"Go\" onclick=\"document.forms[0].act.value='accept'; document.f.submit()\">"
				+ "</form></body></html>";
		// The onclick's assignment to a form field is applied before the body is built, so act
		// goes as accept. When the script names a member that no field has, act keeps its markup
		// value.
		assertEquals("act=accept&btn=Go", decode("GwWifi", page, "http://gw.local/").SubmitBody());
		assertEquals("a member that is no field", "act=none&btn=Go", decode("GwWifi", page.replace("act.value", "go.value"), "http://gw.local/").SubmitBody());
	}

	/**
	 * Decodes on a thread of its own and waits 10 s at most, so that a decode that loops fails the
	 * case instead of hanging the suite (Robolectric's test timeout only interrupts, which a loop
	 * ignores).
	 */
	@SuppressWarnings({"deprecation", "removal"})
	private static String bodyWithin10s(String page) throws Exception
	{
		FutureTask<String> task = new FutureTask<String>(() -> decode("S", page, "http://h/").SubmitBody());
		Thread thread = new Thread(task);
		// As a daemon the worker cannot keep the JVM alive at exit.
		thread.setDaemon(true);
		thread.start();
		try
		{
			return task.get(10, TimeUnit.SECONDS);
		} finally
		{
			// The thread is stopped whether the body came back, failed or timed out, so a decode
			// that loops stops running before the next case.
			thread.stop();
		}
	}

	@Test
	public void formWithAnUnclosedSelectOrQuoteIsDecodedToItsEnd() throws Exception
	{
		String form = "<html><body><form method=\"post\" action=\"/in\"><input type=\"hidden\" name=\"a\" value=\"1\">";
		// An option that is never closed, then a value whose quote never closes. Decoding still
		// reaches the fields after them, and in the second page the text field u takes the user
		// name.
		assertEquals("a=1&b=2", bodyWithin10s(form + "<select><option>x<input type=\"hidden\" name=\"b\" value=\"2\"></form></body></html>"));
		assertEquals("a=1&u=alice", bodyWithin10s(form + "<input type=\"text\" name=\"u\" value=\"x></form></body></html>"));
	}

	@Test
	public void recipeBodyTakesAShortClientMacFromTheUrl()
	{
		WfHtmlLoginData recipe = new WfHtmlLoginData();
		// The recipe's body holds only a literal and the user name. The expected body also carries
		// clientMac, which comes from the page's URL.
		recipe.mSubmitBody = new WfHtmlLoginDataSpecList().Add(THtmlTextType.HTT_LITERAL, "u=").Add(THtmlTextType.HTT_USERAME, null);
		WfHtmlLoginDataSupplierDefault.AddLoginData("MacWifi", recipe);
		assertEquals("u=alice&clientMac=aa:bb", decode("MacWifi", "<html><form method=\"post\" action=\"/in\"></form></html>",
				"http://portal.example/login?clientMac=aa:bb").SubmitBody());
	}

	@Test
	public void ajaxAnswerDecodesTheFormAgainOnce()
	{
		WfHttpRequestData ajax = new WfHttpRequestData();
		ajax.mUrl = new WfHtmlLoginDataSpecList().Add(THtmlTextType.HTT_LITERAL, "http://gw.local/token");
		WfHtmlLoginData recipe = new WfHtmlLoginData();
		recipe.mAjaxRequestsData = new ArrayList<WfHttpRequestData>(Arrays.asList(ajax));
		// The token is taken from the text of ajax answer 0 after the prefix token=, with its
		// quotes removed and URL-decoded.
		recipe.mSuppliedFieldValues = Collections.singletonMap("token",
				new WfHtmlLoginDataSpecList().Add(THtmlTextType.HTT_QUOTED_FOLLOWING_AJAX_TEXT_URL_DECODE, "0:token="));
		WfHtmlLoginDataSupplierDefault.AddLoginData("AjaxWifi", recipe);
		WfHtmlLoginPageDecoder decoder = decode("AjaxWifi", "<html><form method=\"post\" action=\"/in\"><input type=\"hidden\" name=\"token\">"
				+ "<input type=\"text\" name=\"user\"></form></html>", "http://gw.local/");
		// Before any ajax answer the supplied token is empty.
		assertEquals("token=&user=alice", decoder.SubmitBody());
		// Answer 0 holds token="t1", so the quoted text after the prefix, t1, fills the field and
		// the body is built again.
		assertTrue(decoder.UpdateAjaxResults(0, "token=\"t1\""));
		assertEquals("token=t1&user=alice", decoder.SubmitBody());
	}

	@Test
	public void aLaterDecoderLeavesTheEarlierOneItsRecipe()
	{
		WfHttpRequestData request = new WfHttpRequestData();
		request.mUrl = new WfHtmlLoginDataSpecList().Add(THtmlTextType.HTT_LITERAL, "http://gw.local/ok");
		WfHtmlLoginData recipe = new WfHtmlLoginData();
		recipe.mHttpRequestData = request;
		WfHtmlLoginDataSupplierDefault.AddLoginData("FirstWifi", recipe);
		// Created but not decoded until a decoder for another SSID has run, to show that the later
		// decoder does not take this one's recipe away.
		WfHtmlLoginPageDecoder first = WfHtmlLoginPageDecoder.Create("FirstWifi", "<html></html>", "http://gw.local/", null, null, null, null, null);
		decode("OtherWifi", "<html></html>", "http://other/");
		assertTrue(first.Decode());
		assertEquals("http://gw.local/ok", first.SubmitUrl());
	}

	@Test
	public void onloadSubmitIsImmediateAndAPageWithoutFormIsNotDecoded()
	{
		// The onload script submits the first form, so the decoder reports an immediate submit
		// with the form's hidden field as the body.
		WfHtmlLoginPageDecoder decoder = decode("AutoWifi", "<html><body onload=\"init(); document.forms[0].submit()\">"
				+ "<form method=\"post\" action=\"/x\"><input type=\"hidden\" name=\"a\" value=\"1\"></form></body></html>", "http://a/");
		assertTrue(decoder.IsImmediateSubmit());
		assertFalse(decoder.IsAcceptTerms());
		assertEquals("a=1", decoder.SubmitBody());

		// A page with no form, and no recipe for its SSID, is not decoded.
		assertFalse(decode("AutoWifi", "<html><body>You are online</body></html>", "http://a/").IsDecoded());
	}

	@Test
	public void recipeOfTheHotspotBuildsTheRequestWithoutParsingThePage()
	{
		WfHttpRequestData request = new WfHttpRequestData();
		// The URL is built from the page URL's scheme and host, a literal path, and the value
		// after sid= in the page URL, which stops at the next '&'. So sid=abc&x=1 gives abc.
		request.mUrl = new WfHtmlLoginDataSpecList().Add(THtmlTextType.HTT_SCHEME, null).Add(THtmlTextType.HTT_LITERAL, "://")
				.Add(THtmlTextType.HTT_HOST, null).Add(THtmlTextType.HTT_LITERAL, "/auth?sid=")
				.Add(THtmlTextType.HTT_PARAMETER_FOLLOWING_URL_TEXT, "sid=");
		// The first non-empty item of the conditional sequence is used: the URL has no lang, the realm's JSON has.
		request.mPostMessage = new WfHtmlLoginDataSpecList().Add(THtmlTextType.HTT_LITERAL, "u=").Add(THtmlTextType.HTT_USERAME, null)
				.Add(THtmlTextType.HTT_LITERAL, "&p=").Add(THtmlTextType.HTT_PASSWORD, null).Add(THtmlTextType.HTT_LITERAL, "&lang=")
				.Add(THtmlTextType.HTT_START_CONDITIONAL_SEQUENCE, null).Add(THtmlTextType.HTT_PARAMETER_FOLLOWING_URL_TEXT, "lang=")
				.Add(THtmlTextType.HTT_JSON_STRING_BY_REALM, "{\"corp\":\"en-GB\"}").Add(THtmlTextType.HTT_LITERAL, "en")
				.Add(THtmlTextType.HTT_END_CONDITIONAL_SEQUENCE, null);
		request.mMethod = THttpRequestMethod.HRM_POST;
		request.mDelaySec = 2;
		WfHtmlLoginData recipe = new WfHtmlLoginData();
		recipe.mHttpRequestData = request;
		recipe.mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_CREDS_STILL_IN_USE;
		WfHtmlLoginDataSupplierDefault.AddLoginData("CorpGuest", recipe);

		// The page has no form, but this SSID's recipe applies, so the request comes from the
		// recipe.
		WfHtmlLoginPageDecoder decoder = decode("CorpGuest", "<html>no form</html>", "http://login.hotspot.net/start?sid=abc&x=1");

		assertTrue(decoder.IsDecoded());
		assertTrue(decoder.LoginDataForPageAvailable());
		assertEquals("http://login.hotspot.net/auth?sid=abc", decoder.SubmitUrl());
		// Unlike a parsed form, the recipe's body is not URL-encoded. Lang comes from the JSON
		// entry for the realm: the realm passed as CORP finds the key corp, before the literal en
		// is tried.
		assertEquals("u=alice&p=p@ss w&lang=en-GB", decoder.SubmitBody());
		// In the log the user name and the password are replaced by fixed runs of U and P.
		assertEquals("u=UUUUU&p=PPPPP&lang=en-GB", decoder.SubmitBodyLog());
		assertTrue(decoder.UseHttpPostMethod());
		assertEquals(2, decoder.DelaySec());
		assertEquals(THtmlLoginCredsUseStatus.CUS_CREDS_STILL_IN_USE, decoder.CredsUseStatus());
	}
}
