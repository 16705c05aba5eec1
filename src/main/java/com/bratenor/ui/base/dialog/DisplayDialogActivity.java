/*
 * Common base of the dialog-styled screens: it gives them the engine state last stored by
 * WeFiBaseActionBarActivity and makes each report its WeFiActivityType, which may be null.
 */
package com.bratenor.ui.base.dialog;

import android.app.Activity;

import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.ui.base.WeFiBaseActionBarActivity;

/**
 * Base of the small screens shown as dialogs (dialog theme in the manifest).
 */
public abstract class DisplayDialogActivity extends Activity
{
	/** The engine's last state, null before it arrived. */
	protected WeFiExtendedState getCurrentState()
	{
		return WeFiBaseActionBarActivity.getLastState();
	}

	public abstract WeFiActivityType getActivityType();
}
