/*
 * Lets a dialog take a listener that is called when the user skips it.
 */
package com.bratenor.ui.base.dialog;

import com.bratenor.ui.base.dialog.listener.OnSkipListener;

/**
 * A dialog the user can skip; the listener says what skipping does.
 */
public interface SkippableDialog
{
	void setOnSkipListener(OnSkipListener listener);
}
