/*
 * Shows a license agreement page and then a privacy policy page in a WebView, stores each
 * acceptance under the "eula_state" shared preferences, and then runs a chain of runtime
 * permission requests before finishing with a result code. onCreate reads the stored approvals and
 * the launch options (URL query parameters for a VIEW intent, boolean extras otherwise), builds
 * the page and wires the buttons. onResume then either leaves the agreement on screen or starts
 * the engine service and the permission chain. Every permission result and the
 * battery-optimisation activity result call requestPermissions again, and per-permission counters
 * move the chain one permission at a time until nothing is left. When a device tag was supplied
 * and both approvals are stored, weandsfTagSet initialises a shared static client, applies the tag
 * in its init reply and finishes the screen there.
 */
package com.bratenor.ui.base;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.bratenor.datapolling.permissions.PermissionType;
import com.bratenor.domain.permissions.RequestBatteryOptimisationUseCase;
import com.bratenor.domain.permissions.RequestPermissionUseCase;
import com.bratenor.infra.ScreenUtils;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.client.IWeANDSFClientObserver;
import com.bratenor.sdk.client.WeANDSFClient;
import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.util.infra.log.FlowLogger;
import com.wefiuilibs.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class WeFiEulaActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Result code set by the close button when acceptance is not required, so the caller can tell
     * it apart from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    private static final int CLOSE_EULA = 2;
    /**
     * Request codes 13, 14 and 15 make onRequestPermissionsResult call requestPermissions again,
     * continuing the chain; 16 ends it.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 15;
    private static final int PERMISSIONS_REQUEST_PHONE = 13;
    private static final int PERMISSIONS_REQUEST_FINE_LOCATION = 14;
    private static final int PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION = 16;
    /**
     * Passed to the battery-optimisation use case and matched again in onActivityResult, where it
     * resumes the permission chain.
     */
    private static final int BATTERY_OPTIMISATION = 12;
    /**
     * Used only by requestBackgroundPermission; onRequestPermissionsResult has no case for this
     * code, so its result does nothing there.
     */
    private static final int BACKGROUND_LOCATION_PERMISSIONS_REQUEST = 11;
    public static final String OPT_OUT = "optOut";
    public static final String SHOW_EXTENDED_EULA_KEY = "showExtendedEula";
    public static final String ACCEPT_REQUIRED_EXTRA_KEY = "acceptRequiredExtraKey";
    /**
     * Query parameter names read from the data URI when the activity is launched with ACTION_VIEW.
     */
    public static final String URL_ACCEPT_REQUIRED_EXTRA_KEY = "ask";
    public static final String URL_DEVICE_TAG = "tag";

    /**
     * Selects which page is on screen; the constant's name() is also the preference key that
     * records its acceptance. The accept button moves from ACCEPT_EULA to ACCEPT_PRIVACY.
     */
    private enum State { ACCEPT_PRIVACY, ACCEPT_EULA }
    private static final String LTAG = "WeFiEula";

    /**
     * Recomputed on each onResume from ScreenUtils.shouldShowUI; the accept handler uses it to
     * choose between starting the GUI app and starting the engine service plus permissions.
     */
    private boolean m_IsHeadless = false;
    /**
     * Snapshot taken in onCreate; recordAccept does not update these two flags, so onResume and
     * the tag step work from the values stored when the activity was created.
     */
    private boolean m_IsEulaApproved = false;
    private boolean m_IsPPApproved = false;
    private boolean m_acceptRequired;
    private String m_tag;
    private boolean m_showExtendedEULA;
    private boolean m_isOptOut;
    /**
     * Set once requestPermissions gets past the battery step; the delayed close task in
     * runAutoclose returns early when it is true.
     */
    private boolean m_cnlTimeout = false;
    private State state = State.ACCEPT_EULA;
    private RequestPermissionUseCase requestPermissionUseCase = new RequestPermissionUseCase();
    private RequestBatteryOptimisationUseCase requestBatteryOptimisationUseCase = new RequestBatteryOptimisationUseCase();
    /**
     * Checked by the delayed close task; when it has been cleared the task does nothing.
     */
    private WeakReference<WeFiEulaActivity> mActivityWeakReference;

    /** called when the activity is first created */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logAction("onCreate called");
        mActivityWeakReference = new WeakReference<>(WeFiEulaActivity.this);

        // Any failure during setup is only logged, leaving the activity open in whatever state it
        // reached.
        try {
            m_IsEulaApproved = isStateApproved(State.ACCEPT_EULA);
            logAction("m_IsEulaApproved = " + m_IsEulaApproved);
            m_IsPPApproved = isStateApproved(State.ACCEPT_PRIVACY);
            logAction("m_IsPPApproved = " + m_IsPPApproved);

            this.setContentView(R.layout.wefi_eula_layout);

            // For a VIEW launch such as a URI with "?ask=true&tag=abc", m_acceptRequired becomes
            // true and m_tag becomes "abc". A missing "ask" parameter gives parseBoolean(null),
            // which is false, and a null URI leaves both fields at their defaults.
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                final Uri queryParams = getIntent().getData();

                if (queryParams != null) {
                    try {
                        m_acceptRequired = Boolean.parseBoolean(queryParams.getQueryParameter(URL_ACCEPT_REQUIRED_EXTRA_KEY));
                        logAction("m_acceptRequired = " + m_acceptRequired);
                    } catch (Throwable t) {
                        // A parse failure defaults to requiring acceptance.
                        m_acceptRequired = true;
                    }
                }

                if (queryParams != null) {
                    try {
                        m_tag = queryParams.getQueryParameter(URL_DEVICE_TAG);
                        logAction("m_tag = " + m_tag);
                    } catch (Throwable t) {
                        m_acceptRequired = true;
                    }
                }
            } else {
                // Only the VIEW path sets m_tag, so for extra-based launches it stays null and the
                // tag step never runs.
                m_acceptRequired = getIntent().getBooleanExtra(WeFiEulaActivity.ACCEPT_REQUIRED_EXTRA_KEY, false);
                logAction("m_acceptRequired = " + m_acceptRequired);
            }

            m_showExtendedEULA = getIntent().getBooleanExtra(WeFiEulaActivity.SHOW_EXTENDED_EULA_KEY, false);
            logAction("m_showExtendedEULA = " + m_showExtendedEULA);

            m_showExtendedEULA = getIntent().getBooleanExtra(WeFiEulaActivity.SHOW_EXTENDED_EULA_KEY, false);
            logAction("m_showExtendedEULA = " + m_showExtendedEULA);

            // Opt-out forces onResume to keep the agreement on screen, even when everything else
            // is already approved.
            m_isOptOut = getIntent().getBooleanExtra(WeFiEulaActivity.OPT_OUT, false);
            logAction("m_isOptOut = " + m_isOptOut);

            // Hands the application context to the static helpers before onResume and
            // requestPermissions query PermissionType.enabled().
            PermissionType.setContext(this.getApplicationContext());
            WeFiPrefsDefaults.setContext(this.getApplicationContext());
            // setupPage runs first so the page and checkbox layout exist; setButtons may then hide
            // the checkbox layout when acceptance is not required.
            setupPage();
            setButtons();
        } catch (final Throwable ex) {
            Log.e(LTAG, "Error Exception=" + ex.getStackTrace());
            ex.printStackTrace();
        }
    }

    /** called when the activity comes to the foreground */
    @Override
    protected void onResume() {
        super.onResume();
        logAction("onResume called");
        logAction("isEulaAlreadyApproved = " + isStateApproved(State.ACCEPT_EULA));
        logAction("isPrivacyPolicyAlreadyApproved = " + isStateApproved(State.ACCEPT_PRIVACY));
        // Reads the live preferences rather than the onCreate snapshot, so the accept button
        // disappears as soon as both pages have been accepted.
        if (isStateApproved(State.ACCEPT_PRIVACY) && isStateApproved(State.ACCEPT_EULA))
            (findViewById(R.id.acceptButton)).setVisibility(View.GONE);
        else
            (findViewById(R.id.acceptButton)).setVisibility(View.VISIBLE);

        try {
            final Context applContext = this.getApplicationContext();
            m_IsHeadless = !ScreenUtils.shouldShowUI(applContext);
            logAction("m_IsHeadless = " + m_IsHeadless);
            // A permission counts as handled if it is granted or has already been requested once
            // by this instance, so a denied request does not keep the agreement on screen forever.
            final boolean fLoc = PermissionType.ACCESS_FINE_LOCATION.enabled() || fineLocationRequestCount > 0;
            logAction("fLoc = " + fLoc);
            logAction("fineLocationRequestCount = " + fineLocationRequestCount);
            final boolean rPState = PermissionType.READ_PHONE_STATE.enabled() || phoneRequestCount > 0;
            logAction("rPState = " + rPState);
            logAction("phoneRequestCount = " + phoneRequestCount);
            Log.i(LTAG, "EulaApproved=" + m_IsEulaApproved + ", acceptRequired=" + m_acceptRequired +
                    ", showExtendedEULA=" + m_showExtendedEULA + ", isOptOut=" + m_isOptOut +
                    ", iHls=" + m_IsHeadless + ", LocEnbld=" + fLoc + ", rpsEnabled=" + rPState);
            // The engine is started directly only when every check passes: not opt-out, no UI
            // (headless), both approvals stored, acceptance required, and location and phone
            // handled. For example, a UI device (m_IsHeadless false) always takes this branch and
            // keeps the agreement on screen.
            if (m_isOptOut || !m_IsHeadless || !m_IsEulaApproved || !m_IsPPApproved ||
                    !m_acceptRequired || !fLoc || !rPState) {
                Log.i(LTAG, "Presenting EULA");
                logAction("Presenting EULA");
                // Both approvals already stored and not opt-out: acceptance is no longer required,
                // and the permission chain starts immediately. setButtons already ran in onCreate
                // with the earlier value, so the button listeners keep their original behaviour.
                if (!m_isOptOut && m_IsEulaApproved && m_IsPPApproved) {
                    m_acceptRequired = false;
                    logAction("m_acceptRequired is false");
                }
                logAction("m_isOptOut = " + m_isOptOut);
                logAction("m_IsEulaApproved = " + m_IsEulaApproved);
                if (!m_isOptOut && m_IsEulaApproved && m_IsPPApproved) {
                    if (isAllPermissionsRequested()) {
                        logAction("All permissions are requested line 226");
                        finishWithResult(Activity.RESULT_OK);
                    } else {
                        logAction("Request permission line 229");
                        requestPermissions();
                    }
                }
            } else { //No need for EULA
                Log.i(LTAG, "No need for EULA");
                logAction("No need for EULA");
                // Starts the engine service with the boot flag off.
                final boolean AutoStartAtBoot = false;
                SingleWeFiApp.startEngineService(AutoStartAtBoot, applContext, null);

                // On Android 10 and later, background location is requested first through its own
                // request code when it has not been granted; otherwise the normal chain runs.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    logAction("android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q is true");
                    final int backgroundPermissionResult = checkCallingOrSelfPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
                    logAction("Manifest.permission.ACCESS_BACKGROUND_LOCATION is " + backgroundPermissionResult);
                    if (backgroundPermissionResult != PackageManager.PERMISSION_GRANTED) {
                        logAction("Manifest.permission.ACCESS_BACKGROUND_LOCATION is not granted");
                        requestBackgroundPermission();
                    } else {
                        logAction("Manifest.permission.ACCESS_BACKGROUND_LOCATION is granted");
                        if (isAllPermissionsRequested()) {
                            logAction("All permissions are requested line 197");
                            finishWithResult(Activity.RESULT_OK);
                        } else {
                            logAction("Request permission line 200");
                            requestPermissions();
                        }
                    }
                } else {
                    if (isAllPermissionsRequested()) {
                        logAction("All permissions are requested line 206");
                        finishWithResult(Activity.RESULT_OK);
                    } else {
                        logAction("Request permission line 209");
                        requestPermissions();
                    }
                }
            }

            logAction("m_IsEulaApproved = " + m_IsEulaApproved);
            logAction("m_tag = " + m_tag);
            // The tag step runs in addition to whichever branch ran above. Its init reply finishes
            // the screen on its own, regardless of where the permission chain has got to.
            if (m_IsEulaApproved && m_IsPPApproved && m_tag != null && !m_tag.isEmpty()) {
                this.weandsfTagSet();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    // Closes the screen with a cancelled result after a delay, unless the timeout was cancelled
    private void runAutoclose() {
        // 20 * 1000 = 20,000 ms before the cancelled close fires.
        final int CLOSE_DELAY_MS = 20 * 1000;
        new Handler(Looper.getMainLooper()).postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        // The task does nothing when the reference has been cleared or when
                        // requestPermissions has already disarmed the timeout.
                        if (mActivityWeakReference.get() != null) {
                            if (m_cnlTimeout) return;
                            Log.w(LTAG, "Closing EULA by Timer");
                            finishWithResult(Activity.RESULT_CANCELED);
                        }
                    }
                },
                CLOSE_DELAY_MS);
    }

    /**
     * The result is set before finish() so that the launching activity receives it.
     */
    private void finishWithResult(final int result) {
        logAction("finishWithResult called with result = " + result);
        Log.w(LTAG, "EULA Result: " + result);
        setResult(result);
        finish();
    }

    @SuppressWarnings("SameParameterValue")
    private void setEulaTitle(String title) {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);
    }

    /**
     * Builds the page for the current state and is called again when the accept button moves to
     * the privacy policy. The EULA is generated HTML loaded as data, with the EULA URL passed into
     * the generator; the privacy policy is loaded as a URL.
     */
    private void setupPage() {
        logAction("setupPage called");
        if (!isFinishing()) logAction("isFinishing is true");
        String url = (state == State.ACCEPT_EULA) ? getString(R.string.eula_url) : getString(R.string.privacy_policy_url);
        logAction("page Url is " + url);
        String title = (state == State.ACCEPT_EULA) ? getString(R.string.eulaTitle) : getString(R.string.privacyPolicyTitle);
        logAction("page title is " + title);
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(title);
        WebView webView = (WebView) findViewById(R.id.contentWebView);
        String companyName = getString(R.string.eula_company_name);
        logAction("state is " + state);
        if (state == State.ACCEPT_EULA) {
            // The charset is carried in the MIME type, and the encoding argument is left null.
            webView.loadData(WeFiEulaText.getHtmlString(getApplicationContext(), getApplicationContext().getPackageName(), companyName, url),
                    "text/html; charset=UTF-8", null);
        } else {
            webView.loadUrl(WeFiPrivacyPolicyText.getHtmlString());
        }

        // Installing a WebViewClient keeps link navigation inside this WebView instead of handing
        // it to a browser.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // nothing to do once the page has loaded
            }
        });

        setAgreementCheckBoxs();
    }

    /**
     * Hides the extended-agreement checkboxes on the EULA page. On the privacy page it hides them
     * only when extended EULA was not requested, and it never sets them visible itself.
     */
    private void setAgreementCheckBoxs() {
        logAction("setAgreementCheckBoxs called");
        View ll = findViewById(R.id.checkBoxAgreeLayout);
        logAction("state is " + state);
        if (state == State.ACCEPT_EULA) {
            ll.setVisibility(View.GONE);
        } else {
            // Sets the window title, which is separate from the titleTextView text set in
            // setupPage.
            setTitle(R.string.eulaTitle);
            if (!m_showExtendedEULA)
                ll.setVisibility(View.GONE);
        }
    }

    /**
     * True only when all five counters are above zero. For example, if the phone, location,
     * storage and background counters are each 1 but the battery counter is 0, the result is false
     * and callers request permissions again instead of finishing.
     */
    private boolean isAllPermissionsRequested() {
        logAction("isAllPermissionsRequested called");
        logAction("batteryOptimisationRequestCount is " + batteryOptimisationRequestCount);
        logAction("backgroundLocationRequestCount is " + backgroundLocationRequestCount);
        logAction("phoneRequestCount is " + phoneRequestCount);
        logAction("fineLocationRequestCount is " + fineLocationRequestCount);
        logAction("externalStorageRequestCount is " + externalStorageRequestCount);
        logAction("result is " + ((batteryOptimisationRequestCount > 0) && (backgroundLocationRequestCount > 0) && (phoneRequestCount > 0) && (fineLocationRequestCount > 0) && (externalStorageRequestCount > 0)));
        return (batteryOptimisationRequestCount > 0) && (backgroundLocationRequestCount > 0) && (phoneRequestCount > 0) && (fineLocationRequestCount > 0) && (externalStorageRequestCount > 0);
    }

    /**
     * One step of the permission chain. First the battery-optimisation request (Android 8 and
     * later), then a pass that marks already-granted permissions as handled, then a request for at
     * most one remaining permission, in the fixed order phone, fine location, storage, background
     * location.
     */
    private void requestPermissions() {
        logAction("requestPermissions is called");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            logAction("Build.VERSION.SDK_INT >= 26");
            // When the use case returns true, the method stops here; onActivityResult with
            // BATTERY_OPTIMISATION later calls requestPermissions again.
            if (requestBatteryOptimisationUseCase.invoke(this, BATTERY_OPTIMISATION)) return;
        }
        // Granted permissions bump their counter so the request branches below skip them. For
        // example, with phone already granted, phoneRequestCount becomes at least 1 and the next
        // branch considered is fine location.
        if (PermissionType.READ_PHONE_STATE.enabled()) {
            logAction("phoneRequestCount increment");
            phoneRequestCount++;
        }
        if (PermissionType.ACCESS_FINE_LOCATION.enabled()) {
            logAction("fineLocationRequestCount increment");
            fineLocationRequestCount++;
        }
        if (PermissionType.WRITE_EXTERNAL_STORAGE.enabled()) {
            logAction("externalStorageRequestCount increment");
            externalStorageRequestCount++;
        }
        if (PermissionType.ACCESS_BACKGROUND_LOCATION.enabled()) {
            logAction("backgroundLocationRequestCount increment");
            backgroundLocationRequestCount++;
        }
        // Disarms the auto-close timer once the chain reaches the runtime permissions.
        m_cnlTimeout = true;
        List<String> perms = new ArrayList<>();
        int requestCode = 0;
        // The else-if chain requests at most one permission per call. On Android 10 with nothing
        // granted, successive calls ask phone (13), fine location (14), storage (15) and
        // background location (16), each resumed from onRequestPermissionsResult.
        if (!PermissionType.READ_PHONE_STATE.enabled() && phoneRequestCount == 0) {
            perms.add(Manifest.permission.READ_PHONE_STATE);
            requestCode = PERMISSIONS_REQUEST_PHONE;
            phoneRequestCount++;
            logAction("add to list PERMISSIONS_REQUEST_PHONE");
        } else if (!PermissionType.ACCESS_FINE_LOCATION.enabled() && fineLocationRequestCount == 0) {
            perms.add(Manifest.permission.ACCESS_FINE_LOCATION);
            requestCode = PERMISSIONS_REQUEST_FINE_LOCATION;
            fineLocationRequestCount++;
            logAction("add to list PERMISSIONS_REQUEST_FINE_LOCATION");
        } else if (!PermissionType.WRITE_EXTERNAL_STORAGE.enabled() && externalStorageRequestCount == 0) {
            perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            requestCode = PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE;
            externalStorageRequestCount++;
            logAction("add to list PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE");
        }
        else if ((android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) && !PermissionType.ACCESS_BACKGROUND_LOCATION.enabled() && backgroundLocationRequestCount == 0) {
            perms.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
            requestCode = PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION;
            backgroundLocationRequestCount++;
            logAction("add to list PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION");
        }

        // With nothing left to ask, the method returns without finishing the activity.
        if (perms.size() <= 0) {
            logAction("perms.size() is <= 0");
            return;
        }

        String[] mPerm = new String[perms.size()];
        for (int i = 0; i < perms.size(); i++)
            mPerm[i] = perms.get(i);
        logAction("request permissions");
        // The array holds the single permission chosen above, and the request code tells
        // onRequestPermissionsResult which step answered.
        requestPermissionUseCase.invoke(this, mPerm, requestCode);
    }

    /**
     * Reads m_acceptRequired as set in onCreate; a later change in onResume does not rewire the
     * buttons.
     */
    private void setButtons() {
        logAction("setButtons called");
        Button acceptButton = (Button) findViewById(R.id.acceptButton);
        Button closeButton = (Button) findViewById(R.id.closeButton);
        logAction("m_acceptRequired is " + m_acceptRequired);
        if (m_acceptRequired) {

            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logAction("acceptButton.OnClickListener called");
                    try {
                        logAction("acceptButton.state is" + String.valueOf(state));
                        // The current page's acceptance is persisted before moving on, so an
                        // accepted EULA stays recorded even if the privacy page is later closed.
                        recordAccept(state);
                        // The first press records the EULA and reloads the page as the privacy
                        // policy; only the second press reaches the code below.
                        if (state == State.ACCEPT_EULA) {//ask Priv Policy
                            state = State.ACCEPT_PRIVACY;
                            setupPage();
                            return;
                        }

                        // Whether the extended agreement applies is read from the checkbox
                        // layout's visibility, not from m_showExtendedEULA.
                        boolean extendedAcceptRequired = (findViewById(R.id.checkBoxAgreeLayout).getVisibility() != View.GONE);
                        logAction("acceptButton.extendedAcceptRequired is " + extendedAcceptRequired);
                        Log.i(LTAG, "EULA extendedAcceptRequired=" + extendedAcceptRequired);

                        boolean allowStartApp = true;

                        if (extendedAcceptRequired) {
                            CheckBox agreeLicenseCheckBox = (CheckBox) findViewById(R.id.agreeLicenseCheckBox);
                            CheckBox agreeLocationCheckBox = (CheckBox) findViewById(R.id.agreeLocationCheckBox);
                            // Both boxes must be checked; otherwise a dialog is shown and the
                            // screen stays open for another try.
                            if (agreeLicenseCheckBox.isChecked() && agreeLocationCheckBox.isChecked()) {
                                allowStartApp = true;
                            } else {

                                new AlertDialog.Builder(WeFiEulaActivity.this)
                                        .setTitle(R.string.eulaTitle)
                                        .setMessage(R.string.confirmEULA)
                                        .setPositiveButton(R.string.dialogOK, null)
                                        .show();
                                allowStartApp = false;
                            }
                            logAction("acceptButton.allowStartApp is " + allowStartApp);
                        }

                        logAction("acceptButton.allowStartApp is " + allowStartApp);
                        if (allowStartApp) {
                            // Writes the acceptance files through SingleWeFiApp, in addition to
                            // the preference flags written by recordAccept.
                            SingleWeFiApp.createEulaFile(v.getContext(), true);
                            SingleWeFiApp.createPrivacyPolicyFile(v.getContext(), true);
                            logAction("acceptButton.m_IsHeadless is " + m_IsHeadless);
                            // Uses the headless value from the latest onResume. With a UI, the app
                            // is initialised and the screen closes without requesting permissions;
                            // headless, the engine service starts and the permission chain runs.
                            if (!m_IsHeadless) {
                                SingleWeFiApp.init(v.getContext(), new GuiSingleWefiApp());
                                Log.w(LTAG, "Closing EULA (Accepted)");
                                logAction("acceptButton.Closing EULA (Accepted)");
                                finishWithResult(Activity.RESULT_OK);
                            } else {
                                SingleWeFiApp.startEngineService(false, v.getContext().getApplicationContext(), null);
                                if (isAllPermissionsRequested()) {
                                    logAction("acceptButton.All permissions are requested line 489");
                                    finishWithResult(Activity.RESULT_OK);
                                } else {
                                    logAction("acceptButton.Request permission line 492");
                                    requestPermissions();
                                }
                            }
                        }
                    } catch (Throwable ex) {
                        // Any failure in the accept flow closes the screen with a cancelled
                        // result.
                        ex.printStackTrace();
                        Log.w(LTAG, "Closing EULA due to Exception");
                        logAction("acceptButton.Closing EULA due to Exception");
                        finishWithResult(Activity.RESULT_CANCELED);
                    }
                }
            });

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logAction("closeButton.OnClickListener called");
                    Log.w(LTAG, "Closing EULA (Cancelled)");
                    finishWithResult(Activity.RESULT_CANCELED);
                }
            });
        } else {
            logAction("else - 518");
            // Acceptance not required: there is nothing to accept, so the accept button and
            // checkboxes are hidden and the close button returns CLOSE_EULA.
            acceptButton.setVisibility(View.GONE);
            findViewById(R.id.checkBoxAgreeLayout).setVisibility(View.GONE);

            Button cancelSearchButton = closeButton;
            cancelSearchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    logAction("closeButton.OnClickListener called");
                    Log.w(LTAG, "Closing EULA (Close Button)");
                    finishWithResult(WeFiEulaActivity.CLOSE_EULA);
                }
            });
        }
    }

    /**
     * Stores true under the state's name, for example "ACCEPT_EULA", in the private "eula_state"
     * file; apply() writes to disk asynchronously. isStateApproved reads the same file and key, so
     * the two must change together.
     */
    private void recordAccept(final State state) {
        SharedPreferences sharedPref = getSharedPreferences("eula_state", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(state.name(), true);
        editor.apply();
    }

    private boolean isStateApproved(final State state) {
        SharedPreferences sharedPrefs = getSharedPreferences("eula_state", MODE_PRIVATE);
        // A key that has never been written reads as not approved.
        return sharedPrefs.getBoolean(state.name(), false);
    }

    /**
     * Per-instance counters, reset whenever the activity is recreated; a value above zero means
     * the permission was requested or found granted by this instance.
     */
    private int fineLocationRequestCount = 0;
    private int phoneRequestCount = 0;
    private int externalStorageRequestCount = 0;
    private int backgroundLocationRequestCount = 0;
    private int batteryOptimisationRequestCount = 0;

    /**
     * Grant results are not inspected, so a denial advances the chain just like a grant. Codes 13
     * to 15 ask for the next permission; 16 applies the tag or finishes OK; other codes match no
     * case.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // The cast selects the Object[] overload of arrayToString for the permission names.
        logAction("onRequestPermissionsResult is called with requestCode = " + requestCode + " permissions = " + arrayToString((Object[]) permissions) + " grantResults = " + arrayToString(grantResults));
        switch (requestCode) {
            case PERMISSIONS_REQUEST_FINE_LOCATION:
            case PERMISSIONS_REQUEST_PHONE:
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE:
                logAction("requestPermissions");
                requestPermissions();
                break;
            case PERMISSIONS_REQUEST_ACCESS_BACKGROUND_LOCATION:
                logAction("requestBackgroundPermission");
                if (m_tag != null && !m_tag.isEmpty()) {
                    logAction("weandsfTagSet");
                    this.weandsfTagSet();
                }
                else {
                    logAction("Closing EULA (After Permissions Request)");
                    Log.w(LTAG, "Closing EULA (After Permissions Request)");
                    finishWithResult(Activity.RESULT_OK);
                }
                break;
        }
    }

    /**
     * Requests only background location, on Android 10 and later, under its own request code; on
     * older versions nothing is requested.
     */
    private void requestBackgroundPermission() {
        logAction("requestBackgroundPermission called");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            String[] mPerm;
            mPerm = new String[1];
            mPerm[0] = Manifest.permission.ACCESS_BACKGROUND_LOCATION;
            requestPermissionUseCase.invoke(this, mPerm, BACKGROUND_LOCATION_PERMISSIONS_REQUEST);
        }
    }

    /**
     * Finishes with OK unless the battery-optimisation use case returns true; in that case
     * onActivityResult with BATTERY_OPTIMISATION carries the chain on.
     */
    private void requestIgnoreBatteryOptimizationsPermission() {

        logAction("requestIgnoreBatteryOptimizationsPermission called");
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            String packageName = getPackageName();
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            if (requestBatteryOptimisationUseCase.invoke(this, BATTERY_OPTIMISATION)) {
                logAction("request battery optimisation");
                return;
            }
            else {
                logAction("finish with result ok line 582");
                finishWithResult(RESULT_OK);
                return;
            }
        }
        logAction("finish with result ok line 586");
        finishWithResult(RESULT_OK);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result code is ignored: returning from the battery-optimisation request always
        // resumes the permission chain.
        super.onActivityResult(requestCode, resultCode, data);
        logAction("onActivityResult is called with requestCode = " + requestCode + " resultCode = " + resultCode + " data = " + data);
        if (requestCode == BATTERY_OPTIMISATION) {
            logAction("requestPermissions");
            requestPermissions();
        }
    }


        /**
         * Static, so the client is created once and shared by every instance of this activity;
         * s_cai is rebuilt on each tag call.
         */
        private static WeANDSFClient s_wClnt;
        private static WeANDSFCallingAppInfo s_cai;

        /**
         * Creates the client on first use, describes this app to it and initialises it; the
         * observer's onInitReply applies m_tag and finishes the screen with OK.
         */
        private void weandsfTagSet() {
            logAction("weandsfTagSet is called");
            try {

                logAction("s_wClnt is null = " + (s_wClnt == null));
                if (s_wClnt == null) {
                    logAction("create WeANDSFClient");
                    s_wClnt = new WeANDSFClient();
                }

                String activePackageName = this.getApplicationContext().getPackageName();
                logAction("activePackageName is " + activePackageName);
                try {
                    // If this package's info cannot be read, s_cai keeps its previous value (null
                    // on the first call) and init still proceeds with it.
                    PackageInfo pi = this.getApplicationContext().getPackageManager().getPackageInfo(activePackageName, 0);
                    s_cai = new WeANDSFCallingAppInfo(pi.versionName, pi.versionCode, activePackageName);
                    s_cai.setWefiEngineVersion(WeFiVersionManager.weFiVer());

                } catch (PackageManager.NameNotFoundException e) {
                    logAction("failed to get active package info!!!");
                    FlowLogger.e("failed to get active package info!!!");
                }

                //Init the host service
                s_wClnt.init(this.getApplicationContext(), "", new IWeANDSFClientObserver() {

                    @Override
                    public void onUnregister() {
                        logAction("IWeANDSFClientObserver:onUnregister is called");
                    }

                    @Override
                    public void onServiceDisconnected() {
                        logAction("IWeANDSFClientObserver:onServiceDisconnected is called");
                    }

                    @Override
                    public void onGetOperationModeResponse(WeANDSFOperationModeResponse response) {
                        logAction("IWeANDSFClientObserver:onGetOperationModeResponse is called with " + response);
                    }

                    @Override
                    public void onPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> candidates) {
                        logAction("IWeANDSFClientObserver:onPrioritizeNetworksResponse is called with " + arrayToString(candidates.toArray()));
                    }

                    @Override
                    public void onWeANDSFSearchResponse(List<WeANDSFSearchResponse> venueNetworks, boolean isFresh) {
                        logAction("IWeANDSFClientObserver:onWeANDSFSearchResponse is called with isFresh = " + isFresh + " and " + arrayToString(venueNetworks.toArray()));
                    }

                    @Override
                    public void onWeANDSFCountResponse(int numOfNetworks, boolean isFresh) {
                        logAction("IWeANDSFClientObserver:onWeANDSFCountResponse is called with numOfNetworks = " + numOfNetworks + " isFresh is " + isFresh);
                    }

                    @Override
                    public void OnRequestError(WeFiRequests request, WeANDSFResults error_code) {
                        logAction("IWeANDSFClientObserver:OnRequestError is called with = " + request + " and " + error_code);
                    }

                    @Override
                    public void onCacheUpdateComplete(WeANDSFCacheDownloadResult result) {
                        logAction("IWeANDSFClientObserver:onCacheUpdateComplete is called with " + result);
                    }

                    @Override
                    public void onApproveAnyOpenNetworkChanged(boolean approve) {
                        logAction("IWeANDSFClientObserver:onApproveAnyOpenNetworkChanged is called with " + approve);
                    }

                    @Override
                    public void onAutomaticWiFiOnOffChanged(boolean automaticWiFiOn) {
                        logAction("IWeANDSFClientObserver:onAutomaticWiFiOnOffChanged is called with " + automaticWiFiOn);
                    }

                    @Override
                    public void onAutomaticWiFiOnSuspendMinutesChanged(int suspendMinutes) {
                        logAction("IWeANDSFClientObserver:onAutomaticWiFiOnSuspendMinutesChanged is called with " + suspendMinutes);
                    }

                    @Override
                    public void OnRealmListUpdate(List<WeFiOpnRealmInfo> opnRealmList) {
                        logAction("IWeANDSFClientObserver:OnRealmListUpdate is called with " + arrayToString(opnRealmList.toArray()));
                    }

                    @Override
                    public void onInternetTestResults(WeANDSFInternetStatus internetStatus) {
                        logAction("IWeANDSFClientObserver:onInternetTestResults is called with " + internetStatus);
                    }

                    // The only callback that acts: it applies the tag whatever initResult reports,
                    // and a setTag failure is caught so the screen is still finished with OK.
                    @Override
                    public void onInitReply(WeANDSFResults initResult, WeFiBasicState currState, String initFailDesc) {
                        logAction("IWeANDSFClientObserver:onInitReply is called with initResult = " + initResult + " currState = " + currState + " initFailDesc = " + initFailDesc);
                        try {
                            logAction("s_wClnt set tag " + m_tag);
                            WeFiEulaActivity.s_wClnt.setTag(m_tag);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                        Log.w(LTAG, "Closing EULA (Engine Init Reply)");
                        logAction("Closing EULA (Engine Init Reply)");
                        finishWithResult(Activity.RESULT_OK);
                    }
                }, s_cai);

            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        /**
         * Every step log goes through here, at error level under a fixed tag.
         */
        private void logAction(String action) {
        Log.e("WeFiEulaActivity", action);
        }

    /**
     * Each element is followed by a comma, so {"a","b"} gives "[a,b,]" and an empty array gives
     * "[]".
     */
    private String arrayToString(Object[] array) {
        StringBuilder buffer = new StringBuilder();

        buffer.append("[");
        for (Object name : array) {
            buffer.append(name.toString());
            buffer.append(",");
        }

        buffer.append("]");
        return buffer.toString();
    }

    /**
     * Same format for int arrays: {0, -1} gives "[0,-1,]".
     */
    private String arrayToString(int[] array) {
        StringBuilder buffer = new StringBuilder();

        buffer.append("[");
        for (int name : array) {
            buffer.append(Integer.valueOf(name).toString());
            buffer.append(",");
        }

        buffer.append("]");
        return buffer.toString();
    }

    }
