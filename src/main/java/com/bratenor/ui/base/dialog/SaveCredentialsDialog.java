/*
 * Collects a user name and password for the network the caller passes in. One shared watcher on
 * both fields recomputes whether Save is enabled after every edit. Save forwards the two texts and
 * the checkbox to the engine's command interface for the AP's realm. Both buttons close the
 * screen.
 */
package com.bratenor.ui.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.wefiuilibs.R;

/**
 * Offers to save the WISPr credentials of the network just logged in to by hand (extra "activeAP"):
 * Save sends user name, password and auto-login to the engine; it stays off while a field is empty.
 */
public class SaveCredentialsDialog extends Activity
{
	private WeFiAPInfo m_ap;
	private TextView m_user;
	private TextView m_pass;
	private Button m_save;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_info_dialog);
		// A missing extra leaves m_ap null: the title is then empty and Save sends nothing.
		m_ap = getIntent().getParcelableExtra("activeAP");
		((TextView) findViewById(R.id.acc_realm_display_name)).setText(m_ap == null ? "" : m_ap.getSSID());
		m_user = findViewById(R.id.acc_info_user_name);
		m_pass = findViewById(R.id.acc_info_password);
		m_save = findViewById(R.id.acc_info_save_button);
		final CheckBox autoLogin = findViewById(R.id.acc_info_auto_login);
		// Auto-login starts checked, so the user must untick it to save without it.
		autoLogin.setChecked(true);
		TextWatcher validator = new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Example: user "bob" with an empty password gives false, so Save stays disabled
				// until one password character is typed.
				m_save.setEnabled(m_user.length() > 0 && m_pass.length() > 0);
			}
		};
		m_user.addTextChangedListener(validator);
		m_pass.addTextChangedListener(validator);
		// Save starts disabled because no watcher has fired yet.
		m_save.setEnabled(false);
		m_save.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				WeFiOpnInfo opn = m_ap == null ? null : m_ap.getOpnInfo();
				// Credentials are saved per realm, so an AP without open-network info only closes
				// the screen.
				if (opn != null)
				{
					SingleWeFiApp.getInstance().cmds().saveRealmCredentials(opn.getRealmId(), m_user.getText().toString(),
							m_pass.getText().toString(), autoLogin.isChecked());
				}
				finish();
			}
		});
		findViewById(R.id.acc_info_cancel_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}
}
