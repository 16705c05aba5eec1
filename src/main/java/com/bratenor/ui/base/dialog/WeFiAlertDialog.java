/*
 * A plain AlertDialog subclass built from a Context; it adds no behaviour of its own.
 */
package com.bratenor.ui.base.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * The app's alert dialog: an AlertDialog any screen can create.
 */
public class WeFiAlertDialog extends AlertDialog
{
	public WeFiAlertDialog(Context ctx)
	{
		super(ctx);
	}
}
