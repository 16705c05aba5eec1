/*
 * Shows a dialog for one accept-terms realm: it inflates a layout, fills in the realm's display
 * name, and adapts its buttons and explanatory text to whether the realm already has auto-login
 * on. When auto-login is off, the save button turns auto-login on for the realm's id and dismisses
 * the dialog. When it is on, save is hidden and cancel reads as close. The constructor only stores
 * the realm info and tints the window, and all view work waits for onCreate, after the content
 * view is set.
 */
package com.bratenor.ui.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.wefiuilibs.R;

public class AcceptTermsAccountInfoDialog extends Dialog
{
	private View m_view;
	private WeFiOpnRealmInfo m_accInfo;

	public AcceptTermsAccountInfoDialog(AccountsActivity activity, WeFiOpnRealmInfo accInfo) 
	{
		super(activity);
		m_accInfo = accInfo;
		Window window = this.getWindow();
		if(window != null) 
		{
			window.setBackgroundDrawableResource(R.color.wefiTransparentBlack);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		LayoutInflater inflater = this.getLayoutInflater();
		// m_view must be assigned before setDialogButtons and setAccountData run, since both look
		// up their views through it.
		m_view = inflater.inflate(R.layout.accept_terms_account_info_dialog, null); 
		setContentView(m_view);

		setDialogButtons();
		setAccountData();
		setInfoText();
		
		super.onCreate(savedInstanceState);
	}
	
	private void setDialogButtons()
	{
		Button save = m_view.findViewById(R.id.acc_at_info_save_button);
		Button cancel = m_view.findViewById(R.id.acc_at_info_cancel_button);
		
		// The same autoLogin flag also picks the info text in setInfoText, so buttons and wording
		// always agree for a given realm.
		if (m_accInfo.autoLogin())
		{
			save.setVisibility(View.GONE);
			cancel.setText(R.string.dialogClose);
		}
		else
		{
			save.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					GuiSingleWefiApp.getInstance().cmds().setAcceptTermsAutoLogin(m_accInfo.getRealmId(), true);
					AcceptTermsAccountInfoDialog.this.dismiss();
				}
			}); 				
		}		
		cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
					AcceptTermsAccountInfoDialog.this.dismiss();
			}
		}); 
	}
	
	private void setAccountData()
	{
		TextView realmName = m_view.findViewById(R.id.acc_at_realm_display_name);
		realmName.setText(m_accInfo.getRealmDisplayName());
	}
	
	private void setInfoText()
	{
		Context ctx = this.getContext();
		// The app's label resource gives the name that String.format inserts into the chosen
		// message, so both message strings must carry a format placeholder.
		String appName = ctx.getString(ctx.getApplicationInfo().labelRes);
		// Looked up on the dialog rather than m_view, which resolves against the same content view
		// set in onCreate.
		TextView infoText = findViewById(R.id.acc_at_info_auto_login_text);	
		
		int res;
		if (m_accInfo.autoLogin())
		{
			res = R.string.AccAtInfoDialogAutoLoginTrue;
		}
		else
		{
			res = R.string.AccAtInfoDialogAutoLogin;
		}
		infoText.setText(String.format(this.getContext().getString(res), appName));	
	}
}
