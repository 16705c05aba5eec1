/*
 * Turns the fixed policy HTML into one string a WebView can load directly: the text is encoded to
 * UTF-8 bytes, base64-encoded, and placed behind a data-URL header that names the type and
 * charset.
 */
package com.bratenor.ui.base;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The privacy policy page, as a data URL the EULA screen's WebView loads.
 */
class WeFiPrivacyPolicyText
{
	private static final String HTML = "<html><body>"
			+ "<h2>Privacy policy</h2>"
			+ "<p>To choose and connect Wi-Fi networks for you, the app reads the networks around you "
			+ "(names, signal, security), your location, your mobile network and the traffic of your connections.</p>"
			+ "<p>It reports network quality and the networks it has seen, with a device identifier, to its servers, "
			+ "and it sends error reports. It does not read the content of your traffic.</p>"
			+ "<p>You may stop the app at any time from its menu and remove it to delete what it stored on the device.</p>"
			+ "</body></html>";

	static String getHtmlString()
	{
		// NO_WRAP keeps the base64 text on one line, as a URL needs; each 3 input bytes become 4
		// characters, and the last group is padded with '='.
		return "data:text/html;charset=utf-8;base64," + Base64.encodeToString(HTML.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
