/*
 * Shows the SPoC popup, names the recommended access point from the state it was launched with,
 * and reports its display and button presses. Each resume sends a displayed statistics event and a
 * displayed notice. Yes sends a click event whose type comes from the launch extra and opens the
 * spots list. Yes, No and Later all then report the button and close. onCreate fills m_state
 * before onResume reads it, and a missing state extra falls back to the current state.
 */
package com.bratenor.ui.base.dialog;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bratenor.infra.intnt.WeFiIntentsMgr;
import com.bratenor.sdk.common.NotificationClickedEvent;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiNotifClickType;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.util.base.BaseUtil;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.wefiuilibs.R;

public class SpocPopupWindowActivity extends DisplayDialogActivity {
	private final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.POPUP_GUI);

	/**
	 * State the popup was launched for, or the current state when no extra came; used for the
	 * heading and the displayed event.
	 */
	private WeFiExtendedState m_state;
	/**
	 * Chosen once in onCreate from the launch extra and reported only when Yes is pressed.
	 */
	private WeFiNotifClickType m_notifType = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.spoc_window);
		TextView tv = findViewById(R.id.spocPopUpUpperTextView);
		m_state = this.getIntent().getParcelableExtra("wefiextendedstate");

		if (m_state == null) { // fall back to the current state
			m_state = getCurrentState();
		}

		WeFiAPInfo wFi = m_state != null ? m_state.getWiFiAvailability().RecommendedAccessPoint() : null;
		// With no state or no recommended AP, the layout's own text stays in place.
		if (wFi != null && tv != null)
			tv.setText(BaseUtil.buildStr(wFi.getSSID(), " ", getString(R.string.wifiConnectionAvailable)));

		// The extra defaults to true when missing, which selects the not-connected click type.
		if (getIntent().getBooleanExtra(this.getString(R.string.ExtraForNotifIntent), true)) {
			m_notifType = WeFiNotifClickType.NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_NOT_CONNECTED;
		} else {
			m_notifType = WeFiNotifClickType.NCT_SPOC_POPUP_CONNECT_PRESSED_WHILE_CELL_CONNECTED;
		}

	}

	@Override
	protected void onResume() {
		try {
			super.onResume();
			// Read from the saved state on every resume, so the displayed event names the same AP
			// as the heading, and each return to the popup sends another event.
			WeFiAPInfo wFi = m_state != null ? m_state.getWiFiAvailability().RecommendedAccessPoint() : null;
			NotificationClickedEvent ec = new NotificationClickedEvent(WeFiNotifClickType.NCT_SPOC_POPUP_DISPLAYED, wFi);
			GuiSingleWefiApp.getInstance().cmds().sendStatisticsEvent(ec);
			GuiSingleWefiApp.getInstance().cmds().notifySpocDisplayed();
		} catch (Throwable exc) {
			ErrorReportsMngr.errorReport(exc);
		}
	}

	public void spocWindowYesButton(View v) {
		try {
			if (m_notifType != null) {
				// Uses the current state rather than the launch state, so the AP reported here may
				// differ from the one named in the heading.
				WeFiExtendedState state = getCurrentState();
				WeFiAPInfo rap = state != null ? state.getWiFiAvailability().RecommendedAccessPoint() : null;
				NotificationClickedEvent ec = new NotificationClickedEvent(m_notifType, rap);
				GuiSingleWefiApp.getInstance().cmds().sendStatisticsEvent(ec);

			} else {
				LOG.e("SpocPopupWindowActivity.spocWindowOpenSpotList - notifType is null");
			}
			// The spots list opens even when the click type is missing; the button is then
			// reported and the popup closes.
			WeFiIntentsMgr.showSpotsList(GuiSingleWefiApp.getInstance().App());
			onButtonPressed(WeFiSpocButton.SPB_YES);
		} catch (Throwable exc) {
			ErrorReportsMngr.errorReport(exc);
		}
	}

	public void spocWindowNoButton(View v) {
		try {
			onButtonPressed(WeFiSpocButton.SPB_NO);
		} catch (Throwable exc) {
			ErrorReportsMngr.errorReport(exc);
		}
	}

	public void spocWindowLaterButton(View v) {
		try {
			onButtonPressed(WeFiSpocButton.SPB_LATER);
		} catch (Throwable exc) {
			ErrorReportsMngr.errorReport(exc);
		}
	}

	/**
	 * Shared by all three buttons: reports which button was chosen, then closes the popup.
	 */
	private void onButtonPressed(WeFiSpocButton button) {
		GuiSingleWefiApp.getInstance().cmds().notifySpocClicked(button);
		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning false leaves touches that no view handled unconsumed.
		return false;
	}

	@Override
	public WeFiActivityType getActivityType() {
		// No activity type is reported for this popup.
		return null;
	}

}
