/*
 * Lets the user send a tag string through WeFiClient.reportTag and shows the last tag stored in
 * EnginePrefs. A waiting dialog is shown when the activity is created. It is closed right away if
 * the app is not initialized yet, and otherwise when init, initFailed or a settings change
 * arrives. The activity is registered with WeFiActionBarActivity as stopped in onStop and removed
 * in onResume and onDestroy. Each override except initFailed catches any Throwable and passes it
 * to ErrorReportsMngr, so a failure there is reported instead of ending the activity.
 */
package com.bratenor.ui.main.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.sdk.client.WeFiClient;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.WeFiActionBarActivity;
import com.bratenor.ui.base.dialog.LoaderDialog;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.wefiuilibs.R;

public class SendTagActivity extends WeFiActionBarActivity {

    Button send_tag;
    EditText tag_view;
    TextView last_tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.send_tag_layout);
            // The dialog is not shown while the activity is already finishing.
            if (!isFinishing()) {
                LoaderDialog.showWaitingDialog(this);
            }

            if (!GuiSingleWefiApp.getInstance().isInitialized()) {
                LoaderDialog.dismissWaitingDialog();
            }
            tag_view = findViewById(R.id.edit_tag);
            send_tag = findViewById(R.id.send);
            send_tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read at click time and sent as it is, including when it is
                    // empty.
                    WeFiClient.reportTag(tag_view.getText().toString());
                }
            });
            last_tag = findViewById(R.id.last_tag);
            EnginePrefs.getInstance().loadPrefs(getApplicationContext()); // the engine's process wrote it
            // The shown tag is read once, at creation, and does not refresh after a send.
            last_tag.setText(EnginePrefs.getInstance().getLastTag());

        } catch (Throwable t) {
            ErrorReportsMngr.errorReport(t);
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            WeFiActionBarActivity.removeWeFiStoppedActivity(this);

        } catch (Throwable t) {
            ErrorReportsMngr.errorReport(t);
        }
    }

    @Override
    protected void onStop() {
        try {
            // The activity is marked stopped before the superclass handles onStop.
            WeFiActionBarActivity.addWeFiStoppedActivity(this);
            super.onStop();
        } catch (Throwable t) {
            ErrorReportsMngr.errorReport(t);
        }
    }

    @Override
    protected void onDestroy() {
        try {
            WeFiActionBarActivity.removeWeFiStoppedActivity(this);
            super.onDestroy();
        } catch (Throwable t) {
            ErrorReportsMngr.errorReport(t);
        }
    }


    @Override
    public void init(WeFiExtendedState state) {
        try {
            super.init(state);
            LoaderDialog.dismissWaitingDialog();
        } catch (Throwable t) {
            ErrorReportsMngr.errorReport(t);
        }
    }

    @Override
    public void initFailed(WeFiEventsInitFailedReason error, String message) {
        LoaderDialog.dismissWaitingDialog();
        super.initFailed(error, message);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onSettingsChange(WeFiExtendedState weFiState, SettingsProperties property, WeFiSettingsData data) {
        super.onSettingsChange(weFiState, property, data);
        LOG.d("SettingsActivity.onSettingsChange, property: ", property);
        LoaderDialog.dismissWaitingDialog();

        // The changed property and its data are saved in TempSettingPrefs.
        TempSettingPrefs.getInstance().setProperty(property, data);
    }

    @Override
    public WeFiActivityType getActivityType() {
        return WeFiActivityType.SETTINGS_ACTIVITY;
    }


}
