/*
 * Builds an error alert with Retry and Skip buttons and forwards each press to a listener that the
 * owner sets. The title and message are fixed in the constructor. The buttons are added in
 * onCreate before the superclass call, because AlertDialog installs its content and buttons during
 * super.onCreate. A button whose listener was never set only closes the dialog.
 */
package com.bratenor.ui.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bratenor.ui.base.dialog.listener.OnSkipListener;
import com.wefiuilibs.R;

// Error dialog offering retry or skip when connecting to the server fails.
public class UgmErrorDialog extends AlertDialog {
	private OnRefreshClickedListener m_onRefreshClickedListener;
	private OnSkipListener m_onSkipListener;

	public UgmErrorDialog(Context context) {
		super(context);
		setTitle(R.string.error);

		setMessage(context.getString(R.string.errorConnectServer));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Context context = this.getContext();

		setButton(BUTTON_NEUTRAL, context.getString(R.string.dialogRetry), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Listeners are read at click time, so the setters may be called after the dialog
				// is built.
				if (m_onRefreshClickedListener != null) {
					m_onRefreshClickedListener.onRefreshClicked();
				}
			}
		});

		setButton(BUTTON_NEGATIVE, context.getString(R.string.ugmDialogSkip), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (m_onSkipListener != null) {
					m_onSkipListener.onSkip();
				}
			}
		});

		// Must stay after the setButton calls so both buttons exist when the alert lays itself
		// out.
		super.onCreate(savedInstanceState);
	}

	public void setOnRefreshClickedListener(OnRefreshClickedListener onRefreshClickedListener) {
		this.m_onRefreshClickedListener = onRefreshClickedListener;
	}

	public void setOnSkipListener(OnSkipListener onSkipListener) {
		this.m_onSkipListener = onSkipListener;
	}

	/**
	 * Callback for the Retry button; Skip uses the shared OnSkipListener instead.
	 */
	public interface OnRefreshClickedListener {
		void onRefreshClicked();
	}
}
