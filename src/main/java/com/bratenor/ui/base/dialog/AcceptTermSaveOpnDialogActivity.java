/*
 * Offers three choices for the network that the last engine state reports as active. The access
 * point is taken once in onCreate from the shared last state. All three buttons act on that
 * snapshot and then close the screen.
 */
package com.bratenor.ui.base.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.wefiuilibs.R;

/**
 * Asks whether to accept the terms of the active accept-terms network by itself from now on: Save
 * turns on auto-login for its realm, "Don't ask again" puts the SSID on the ignore list, Not now
 * only closes.
 */
public class AcceptTermSaveOpnDialogActivity extends DisplayDialogActivity
{
	private WeFiAPInfo m_ap;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accept_terms_save_opn_dialog);
		WeFiExtendedState state = getCurrentState();
		// With no state yet, or no active AP, m_ap stays null: the message then shows an empty
		// SSID, and Save and Don't ask again only close the screen.
		m_ap = state == null ? null : state.getActiveAP();
		((TextView) findViewById(R.id.acceptTermsSaveText)).setText(getString(R.string.acceptTermsSaveMessage, m_ap == null ? "" : m_ap.getSSID()));
		findViewById(R.id.acceptTermsSaveButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Auto-login is set per realm, so an AP without open-network info saves nothing
				// and only closes the screen.
				if (m_ap != null && m_ap.getOpnInfo() != null)
				{
					SingleWeFiApp.getInstance().cmds().setAcceptTermsAutoLogin(m_ap.getOpnInfo().getRealmId(), true);
				}
				finish();
			}
		});
		findViewById(R.id.acceptTermsIgnoreButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (m_ap != null)
				{
					AcceptTermsPopupMan.addToIgnoredList(m_ap.getSSID());
				}
				finish();
			}
		});
		findViewById(R.id.acceptTermsNotNowButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	public WeFiActivityType getActivityType()
	{
		return null;
	}
}
