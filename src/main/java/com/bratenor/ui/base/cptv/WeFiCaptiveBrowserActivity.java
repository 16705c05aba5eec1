/*
 * Opens the network's login page inside the app: a full-screen WebView with scripts enabled loads
 * the connectivity-check URL that the settings supply.
 */
package com.bratenor.ui.base.cptv;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bratenor.infra.SingleWeFiApp;

/**
 * Shows the captive portal of the Wi-Fi network: opens the connectivity-check page in a browser
 * view, which the portal redirects to its login page.
 */
public class WeFiCaptiveBrowserActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		WebView web = new WebView(this);
		web.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps redirects and link clicks inside this view instead of
		// handing them to another app.
		web.setWebViewClient(new WebViewClient());
		setContentView(web);
		web.loadUrl(SingleWeFiApp.settingChanger().getConnectivityServerUrl());
	}
}
