/*
 * Shows a two-button permission prompt and returns the user's choice to the caller as the activity
 * result. The prompt text is a string resource id passed in the starting intent. Accept sets
 * RESULT_OK. Not-now sets RESULT_CANCELED, and the close button and back key do too, the close
 * button by routing through onBackPressed. Any Throwable raised during setup goes to the error
 * reporter instead of propagating, so the activity stays open with whatever views were wired
 * before the failure.
 */
package com.bratenor.ui.base.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.ui.base.dialog.listener.OnSkipListener;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.wefiuilibs.R;

public class PermissionDialogActivity extends DisplayDialogActivity implements SkippableDialog {

	public static final String DIALOG_TEXT_ID = "dialog_text_id";

	@SuppressWarnings("unused")
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.WHITELIST_DIALOG);

	private Button btnAccept;
	private Button btnNotNow;

	@Override
	protected void onCreate(Bundle savedInstanceState) throws IllegalArgumentException {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.permission_dialog_layout);

			Intent intent = getIntent();
			// The caller must supply a string resource id; without the extra the value is 0, which
			// is not a valid resource id, so setText below fails into the catch.
			int textId = intent.getIntExtra(DIALOG_TEXT_ID, 0);

			TextView txt = findViewById(R.id.textView6);
			txt.setText(textId);

			btnAccept = findViewById(R.id.btnAccept);
			btnNotNow = findViewById(R.id.btnNotNow);

			// Each button sets the result before finish so the caller receives it when this
			// activity closes.
			btnAccept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_OK);
					finish();
				}
			});

			btnNotNow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			// Wired after the content view is set; the close button reuses the back path and so
			// reports the same cancel as the back key.
			setCloseButton();
		} catch (Throwable e) {
			ErrorReportsMngr.errorReport(e);
		}

	}

	// Closing without a choice is reported as a cancel
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private void setCloseButton() {
		View btn = findViewById(R.id.ugmCloseButton);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

	}

	@Override
	public WeFiActivityType getActivityType() {
		return WeFiActivityType.UGM_DIALOG_ACTIVITY;
	}

	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) {
		// Returning false keeps the options panel from showing over the dialog.
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Marks every touch that no view handled as consumed, so it goes no further.
		return true;
	}

	/**
	 * Skip listeners are accepted but ignored; the dialog reports only through its activity
	 * result.
	 */
	@Override
	public void setOnSkipListener(OnSkipListener onSkipListener) {
		// No implementation
	}
}
