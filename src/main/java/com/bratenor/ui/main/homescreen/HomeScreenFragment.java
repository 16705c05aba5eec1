package com.bratenor.ui.main.homescreen;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.ui.base.dialog.LoaderDialog;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * Base class for home-screen tabs. Subclasses provide initFragment and updateFragment, which
 * receive a WeFiExtendedState.
 */
public abstract class HomeScreenFragment extends Fragment {

    protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
    protected View m_fragmentView;
    protected HomeScreenActivity m_homeScreenActivity;

    /**
     * Waiting dialog shown while the fragment is busy.
     */
    private Dialog m_waitingDialog;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // If the host is not a HomeScreenActivity, the cast failure is only printed and
        // m_homeScreenActivity is not assigned. showWaitingDialog then has no activity to use.
        try {
            m_homeScreenActivity = (HomeScreenActivity) activity;
        } catch (ClassCastException e) {
            e.printStackTrace();
        }

    }

    /**
     * A hack that kills the activity in case findViewById returns null.
     *
     * @param resId Resource id
     * @return View or null if not found
     */
    protected View findViewCheckNoNull(int resId) {
        // m_fragmentView must be set before this is called.
        View view = m_fragmentView.findViewById(resId);

        if (view == null) {
            getActivity().finish();
        }
        return view;
    }

    /**
     * Set visibility for views.
     */
    protected void setVisible(int visibility, View... views) {

        for (View view : views) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Checks whether the fragment is attached to its activity; has no effect.
     */
    protected void checkFragment() {

        if (!isAdded()) {
            return;
        }
    }

    /**
     * Launches the waiting dialog.
     */
    protected void showWaitingDialog() {
        // Each call creates a new dialog and replaces the reference, so dismissWaitingDialog
        // closes only the latest one.
        m_waitingDialog = new LoaderDialog(m_homeScreenActivity);

        m_waitingDialog.setCanceledOnTouchOutside(false);
        m_waitingDialog.show();

        return;
    }

    /**
     * Dismiss the waiting-dialog (if needed, i.e. if it's not null).
     */
    protected void dismissWaitingDialog() {

        if (m_waitingDialog != null) {
            m_waitingDialog.dismiss();
            // Cleared so that a second dismiss call does nothing.
            m_waitingDialog = null;
        }

        return;
    }

    /**
     * Initialize the fragment.
     */
    abstract void initFragment(WeFiExtendedState weFiState);

    /**
     * Update the fragment.
     */
    abstract void updateFragment(WeFiExtendedState weFiState);


}
