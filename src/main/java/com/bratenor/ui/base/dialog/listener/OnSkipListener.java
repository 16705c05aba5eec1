/*
 * A no-argument callback, run when the user skips a dialog.
 */
package com.bratenor.ui.base.dialog.listener;

/**
 * Told when the user skips a dialog.
 */
public interface OnSkipListener
{
	void onSkip();
}
