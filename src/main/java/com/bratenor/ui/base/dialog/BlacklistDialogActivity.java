/*
 * Activity that only hosts an uncancelable alert about the active access point, whose SSID fills
 * the message. OK asks the app to forget the active AP. Cancel just closes. Either button
 * dismisses the dialog and finishes the activity. onStop also finishes it, so it does not stay
 * behind once hidden.
 */
package com.bratenor.ui.base.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.wefiuilibs.R;

public class BlacklistDialogActivity extends DisplayDialogActivity
{
	private static final LoggerWrapper LOG = LoggerWrapper
			.getLogger(LogSection.Gui); // LogSection.Gui

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		buildDialog();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		finish();
	}

	private void buildDialog()
	{
		try
		{
			// Stays empty when the state, AP or SSID is missing, so the message still formats.
			String message = "";

			if (getCurrentState() != null
					&& getCurrentState().getActiveAP() != null
					&& getCurrentState().getActiveAP().getSSID() != null)
			{
				message = getCurrentState().getActiveAP().getSSID();
			}

			new AlertDialog.Builder(this)
					.setMessage(getString(R.string.blacklistDialogMessage, message))
					.setNegativeButton(getString(R.string.dialogCancel), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							dialog.dismiss();
							BlacklistDialogActivity.this.finish();
						}
					}).setPositiveButton(getString(R.string.dialogOK), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								// The state is read again at click time, so the AP forgotten is
								// whatever is active when OK is pressed, which can differ from the
								// SSID shown.
								WeFiExtendedState state = GuiSingleWefiApp.getInstance().getGuiEventsHandler().getWefiState();

								if (state != null
										&& state.getActiveAP() != null)
								{
									LOG.d("BlacklistDialogActivity.buildDialog - on click OK - forget active AP");
									GuiSingleWefiApp.getInstance()
											.forgetAP(state.getActiveAP());
								} else
								{
									LOG.e("BlacklistDialogActivity.buildDialog - onClick OK - state is null or active AP is null");
								}

							} catch (Exception e)
							{
								// A failure while forgetting is reported, but the dialog is still
								// dismissed and the activity finished.
								ErrorReportsMngr.errorReport(e);
							}
							dialog.dismiss();
							BlacklistDialogActivity.this.finish();
						}
					}).setCancelable(false)
					.create()
					.show();

		} catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}

	@Override
	public WeFiActivityType getActivityType()
	{
		// No activity type is reported for this activity.
		return null;
	}
}
