/*
 * Shows a dialog that lists nearby venues for a given location and reports the user's pick to a
 * listener. The constructor stores the location, onCreate builds the list layout with a progress
 * view, and onStart launches a background Foursquare query whose result either fills the list or,
 * if the query returns null, opens an error dialog offering skip or refresh. onStop cancels the
 * query in flight. Clicking a row reports a venue or the "not listed" choice by the row's view
 * type, and the Skip button delegates to the current skip listener.
 */
package com.bratenor.ui.base.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.bratenor.infra.foursquare.FoursquareQuery;
import com.bratenor.sdk.common.Venue;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.ui.base.dialog.listener.OnSkipListener;
import com.bratenor.ui.base.dialog.listener.OnVenueChosenListener;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.wefiuilibs.R;

import java.util.ArrayList;
import java.util.List;

public class VenuesDialog
    extends AlertDialog
    implements SkippableDialog, AdapterView.OnItemClickListener
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

    private ListView                   m_listView;

    /**
     * Default skip behaviour only closes this dialog; setOnSkipListener replaces it entirely, so a
     * replacement must dismiss the dialog itself if it wants it closed.
     */
    private OnSkipListener             m_skipListener       = new OnSkipListener()
                                                            {
                                                                @Override
                                                                public void onSkip()
                                                                {
                                                                    dismiss();
                                                                }
                                                            };
    private WeFiLocation               m_wefiLocation;
    private LinearLayout               m_progress;
    private View                       m_view;
    private OnVenueChosenListener      m_venueChosenListener;
    private AsyncFoursquareQuery       m_asyncQuery;


    public VenuesDialog(final Context ctx, final WeFiLocation wefiLocation)
    {
        super(ctx);
        // Both arguments are required, because the location is read later in startFsQuery and the
        // context supplies strings and views.
        if ((null == ctx) || (null == wefiLocation))
        {
            throw new IllegalArgumentException();
        }
        m_wefiLocation = wefiLocation;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        // Failures while building the view are reported rather than thrown, so the dialog may
        // still open with a partial layout.
        try
        {
            final LayoutInflater inflater = this.getLayoutInflater();
            m_view = inflater.inflate(R.layout.loading_listview_frame, null);
            // The view, title and buttons are set before super.onCreate, because AlertDialog
            // builds its layout from them at that point.
            setView(m_view);
            setInverseBackgroundForced(true);
            setTitle(getContext().getString(R.string.ugmVenuesTitle));
            setDialogButtons();
            m_listView = m_view.findViewById(android.R.id.list);
            m_listView.setOnItemClickListener(this);
            m_progress = m_view.findViewById(R.id.empty);
            // The progress view stays visible until onPostExecute swaps in the populated list.
            m_progress.setVisibility(View.VISIBLE);
        }
        catch (final Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Each start runs a fresh query, so reopening the dialog reloads the venues.
        startFsQuery();
    }

    @Override
    protected void onStop()
    {
        // Cancelling stops a pending result from reaching onPostExecute after the dialog is no
        // longer shown; m_asyncQuery always refers to the most recent query, including one started
        // by refresh.
        m_asyncQuery.cancel(true);
        super.onStop();
    }

    private void startFsQuery()
    {
        try
        {
            // Coordinates travel to the background task as strings, latitude first, matching the
            // order read in doInBackground.
            final String lat = String.valueOf(m_wefiLocation.getLatitude());
            final String lon = String.valueOf(m_wefiLocation.getLongitude());
            // A new task is created on every call because an AsyncTask instance can execute only
            // once.
            m_asyncQuery = new AsyncFoursquareQuery();
            m_asyncQuery.execute(lat, lon);
        }
        catch (final Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
    }

    private class AsyncFoursquareQuery
        extends AsyncTask<String, Void, List<Venue>>
    {
        /**
         * Caps the list size; for example, 73 returned venues are cut to the first 50 via
         * subList(0, 50).
         */
        private static final int MAX_NUM_OF_FOURSQUARE_RESULTS_ALLOWED = 50;

        @Override
        protected List<Venue> doInBackground(final String... loc)
        {
            try
            {
                // Fewer than two strings means no latitude/longitude pair, so the call fails into
                // the catch below.
                if (loc.length < 2)
                {
                    throw new IllegalArgumentException(getContext().getString(R.string.ugmTwoStringsMust));
                }
                final String sLat = loc[0];
                final String sLong = loc[1];
                final FoursquareQuery fsq = new FoursquareQuery();

                final List<Venue> res = fsq.getVenuesFromFoursquare(sLat, sLong);
                if ((res != null) && (res.size() > MAX_NUM_OF_FOURSQUARE_RESULTS_ALLOWED))
                {
                    return res.subList(0, MAX_NUM_OF_FOURSQUARE_RESULTS_ALLOWED);
                }
                else
                {
                    return res;
                }
            }
            catch (final Exception e)
            {
                ErrorReportsMngr.errorReport(e);
                // An exception yields an empty list, not null, so the user sees an empty venue
                // list instead of the error dialog.
                return new ArrayList<Venue>();
            }
        }

        @Override
        protected void onPostExecute(final List<Venue> res)
        {
            try
            {
                // Only a null result from FoursquareQuery leads to the error dialog; an empty list
                // is shown as-is.
                if (null != res)
                {
                    final UgmVenuesAdapter adapter = new UgmVenuesAdapter(getContext(), res);
                    m_listView.setAdapter(adapter);
                    m_listView.setVisibility(View.VISIBLE);
                    m_progress.setVisibility(View.GONE);
                }
                else
                {
                    final UgmErrorDialog errorDlg = new UgmErrorDialog(getContext());
                    errorDlg.setOnSkipListener(new OnSkipListener()
                    {

                        @Override
                        public void onSkip()
                        {
                            // Dismisses this venues dialog, then runs the current skip listener.
                            dismiss();
                            m_skipListener.onSkip();
                        }
                    });
                    errorDlg.setOnCancelListener(new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(final DialogInterface dialog)
                        {
                            // Cancelling the error dialog also closes this venues dialog.
                            dismiss();
                        }
                    });
                    errorDlg.setOnRefreshClickedListener(new UgmErrorDialog.OnRefreshClickedListener()
                    {
                        @Override
                        public void onRefreshClicked()
                        {
                            // Refresh starts a new query, which replaces m_asyncQuery and shows
                            // its result through this same method.
                            startFsQuery();
                        }
                    });
                    errorDlg.show();
                }
            }
            catch (final Exception e)
            {
                ErrorReportsMngr.errorReport(e);
            }
            super.onPostExecute(res);
        }
    }

    private void setDialogButtons()
    {
        // The negative button is labelled Skip and runs whatever skip listener is current when it
        // is clicked.
        setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.ugmDialogSkip), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(final DialogInterface dialog, final int which)
            {
                m_skipListener.onSkip();
            }
        });
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id)
    {
        try
        {
            // Without a chosen-listener the click cannot be reported, so the dialog just closes.
            if (null == m_venueChosenListener)
            {
                LOG.w("No OnVenueChosenListener was set, so nothing will be done");
                dismiss();
                return;
            }
            // The adapter's view type selects the action: 0 is a venue row, 1 is the "venue not
            // listed" row; any other type is ignored and the dialog stays open.
            final int type = parent.getAdapter().getItemViewType(position);
            FlowLogger.i("VenuesDialog clicked item ", type);
            switch (type)
            {
            case 0:
                final Venue v = (Venue) parent.getItemAtPosition(position);
                m_venueChosenListener.onVenueChosen(v);
                dismiss();
                break;
            case 1:
                m_venueChosenListener.onVenueNotListedChosen();
                dismiss();
                break;
            default:
                break;
            }
        }
        catch (final Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
    }

    @Override
    public void setOnSkipListener(final OnSkipListener skipListener)
    {
        m_skipListener = skipListener;
    }

    public void setOnVenueChosen(final OnVenueChosenListener venueListener)
    {
        m_venueChosenListener = venueListener;
    }
}
