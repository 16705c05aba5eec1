/*
 * Reuses PermissionDialogActivity and supplies only the phone-permission text.
 */
package com.bratenor.ui.base.dialog;

import android.os.Bundle;

import com.wefiuilibs.R;

/**
 * Explains why phone access (with location and storage) is asked for, from the status panel's
 * hint. Accept returns RESULT_OK; Not now, back and the close button return RESULT_CANCELED.
 */
public class PhonePermissionDialogActivity extends PermissionDialogActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The text id is written into the intent before super.onCreate runs, replacing any id the
		// caller sent, so it is already there when the base class's onCreate executes.
		getIntent().putExtra(DIALOG_TEXT_ID, R.string.phonePermDialogText);
		super.onCreate(savedInstanceState);
	}
}
