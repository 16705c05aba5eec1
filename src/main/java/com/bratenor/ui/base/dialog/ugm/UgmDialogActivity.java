/*
 * Shows a tag page for the connected network in a WebView built from generated HTML, and gets the
 * user's choice back through a JavaScript bridge. onCreate reads the SSID and the tag-or-retag
 * mode from the intent, then loads the page. Each page button calls onAction with its JSON, which
 * is parsed on the UI thread and passed to act. act tells the engine through WeFiClient, sets the
 * result and always finishes, so every parsed press closes the screen.
 */
package com.bratenor.ui.base.dialog.ugm;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.client.WeFiClient;
import com.bratenor.sdk.common.UgmDialogType;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.ui.base.dialog.DisplayDialogActivity;
import com.bratenor.ui.base.dialog.ugm.actions.UgmWebViewAction;
import com.bratenor.ui.base.dialog.ugm.actions.UgmWebViewTagAction;
import com.wefiuilibs.R;

/**
 * The "tag this network" page: the user says what kind of network the connected one is (home,
 * work, public, other), or on a retag removes the tag. The page's buttons send their action as
 * JSON ({"action":"tag","tag":"home"}, "clear" or "close") to the "ugm" bridge. A tag or a clear
 * goes to the engine and returns RESULT_OK, the tag's domain name in the "ugmdomain" extra; close and back return
 * RESULT_CANCELED. Extras: "wefiextendedstate" and "ugmtype" (UgmDialogType.getValue()).
 */
public class UgmDialogActivity extends DisplayDialogActivity
{
	/**
	 * Holds WeFiUgmDomain.name(), such as "HOME", while the page's JSON carries the lower-case
	 * form, such as "home".
	 */
	public static final String UGM_DOMAIN_EXTRA = "ugmdomain";
	/** The connected network the page tags. */
	private String m_ssid;

	@SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ugm_dialog_layout);
		WeFiExtendedState state = getIntent().getParcelableExtra("wefiextendedstate");
		// A missing "ugmtype" extra falls back to the tag value, so only the retag value adds the
		// clear button.
		boolean retag = getIntent().getIntExtra("ugmtype", UgmDialogType.UGM_DIALOG_TAG.getValue()) == UgmDialogType.UGM_DIALOG_RETAG.getValue();
		// A missing state or active AP gives an empty SSID, and that empty SSID is what a tag is
		// then sent for.
		m_ssid = state != null && state.getActiveAP() != null ? state.getActiveAP().getSSID() : "";

		WebView page = findViewById(R.id.ugmWebView);
		page.getSettings().setJavaScriptEnabled(true);
		// The bridge name must match the "ugm." prefix that button writes into every onclick.
		page.addJavascriptInterface(this, "ugm");
		page.loadData(pageHtml(m_ssid, retag), "text/html", "utf-8");
	}

	private String pageHtml(String ssid, boolean retag)
	{
		StringBuilder html = new StringBuilder("<html><body><h3>")
				.append(TextUtils.htmlEncode(getString(R.string.ugmTagTitle, ssid))).append("</h3>");
		// labels and domains are parallel arrays: index i gives one button's label and its tag, in
		// the order home, work, public, other.
		int[] labels = {R.string.notif_ugmHome, R.string.notif_ugmWork, R.string.notif_ugmPublic, R.string.ugmOther};
		WeFiUgmDomain[] domains = {WeFiUgmDomain.HOME, WeFiUgmDomain.WORK, WeFiUgmDomain.PUBLIC, WeFiUgmDomain.OTHER};
		for (int i = 0; i < domains.length; i++)
		{
			// Example: WeFiUgmDomain.WORK becomes {"action":"tag","tag":"work"}.
			html.append(button(getString(labels[i]), "{\"action\":\"tag\",\"tag\":\"" + domains[i].name().toLowerCase() + "\"}"));
		}
		if (retag)
		{
			html.append(button(getString(R.string.ugmClearTag), "{\"action\":\"clear\"}"));
		}
		return html.append(button(getString(R.string.dialogClose), "{\"action\":\"close\"}")).append("</body></html>").toString();
	}

	private static String button(String label, String json)
	{
		// Double quotes in the JSON are escaped so it fits in a double-quoted JavaScript string
		// inside the single-quoted onclick. For example, {"action":"close"} becomes
		// ugm.onAction("{\"action\":\"close\"}"). The label is HTML-encoded.
		return "<p><button onclick='ugm.onAction(" + "\"" + json.replace("\"", "\\\"") + "\")'>" + TextUtils.htmlEncode(label) + "</button></p>";
	}

	/** The page's button was pressed. */
	@JavascriptInterface
	public void onAction(final String json)
	{
		// Bridge methods are called off the UI thread, so the work is posted to it before the
		// result is set or the screen finishes.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					act(UgmWebViewAction.fromJsonString(json));
				} catch (Exception e)
				{
					// A parse failure is reported and the screen stays open.
					ErrorReportsMngr.errorReport(e);
				}
			}
		});
	}

	/**
	 * TAG and CLEAR both call WeFiClient.setUgmTag for m_ssid, CLEAR with a null domain; every
	 * other action, close included, returns RESULT_CANCELED.
	 */
	private void act(UgmWebViewAction action)
	{
		switch (action.getAction())
		{
			case TAG:
				WeFiClient.setUgmTag(m_ssid, ((UgmWebViewTagAction) action).getDomain());
				setResult(RESULT_OK, new Intent().putExtra(UGM_DOMAIN_EXTRA, ((UgmWebViewTagAction) action).getDomain().name()));
				break;
			case CLEAR:
				WeFiClient.setUgmTag(m_ssid, null);
				setResult(RESULT_OK);
				break;
			default:
				setResult(RESULT_CANCELED);
				break;
		}
		finish();
	}

	@Override
	public WeFiActivityType getActivityType()
	{
		return WeFiActivityType.UGM_DIALOG_ACTIVITY;
	}
}
