package com.bratenor.ui.base.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows at most one progress dialog at a time. A new popup always dismisses the previous one along
 * with its timer.
 */
public class WaitProgressDlg
{
    private static final int NO_TIMEOUT = -1;
    private final Context           m_ctx;
    private final Handler           m_handler;
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);
    private ProgressDialog          m_popupDlg;
    private Timer                   m_timerKillProg;
    private OnWaitDialogTimeoutReached m_onTimeoutReached;

    /**
     * Runs on the Timer's own thread, so the dismiss is posted to the handler rather than touching
     * the dialog here.
     */
    private class KillProgressTask extends TimerTask
    {
        @Override
        public void run()
        {
            m_handler.post(m_dismissPopup);
        }
    }

    public WaitProgressDlg(final Context ctx, final Handler handler)
    {
        m_ctx = ctx;
        m_handler = handler;
    }

    /**
     * Runs only when the timer fires. The popup is closed first, then the optional callback runs.
     */
    private final Runnable m_dismissPopup = new Runnable()
    {
        public void run()
        {
            dismissPopup();
            if (m_onTimeoutReached != null)
            {
                m_onTimeoutReached.onTimeoutReached();
            }
            LOG.w("WaitProgressDlg was closed due to timer hitting it's limit. Why didn't we get a dismiss signal on time?");
        }
    };

    /**
     * Disappear current dialog, if exists
     * 
     * @return true if dialog existed and was terminated
     */
    public boolean dismissPopup()
    {
        boolean wasDlg = false;
        // The timer is cancelled first so that a pending timeout cannot close a popup shown later.
        if (null != m_timerKillProg)
        {
            m_timerKillProg.cancel();
            m_timerKillProg = null;
        }
        // Dismiss any pending
        if (null != m_popupDlg)
        {
            wasDlg = true;
            m_popupDlg.dismiss();
            m_popupDlg = null;
        }
        return wasDlg;
    }

    /**
     * If dlg is showing, change message, else show with no timeout
     * 
     * @param strId
     */
    public void changePopup(final int strId)
    {
        // Changing the message drops any timeout, so the popup then stays until it is dismissed.
        if (null != m_timerKillProg)
        {
            m_timerKillProg.cancel();
            m_timerKillProg = null;
        }

        if (null != m_popupDlg)
        {
            m_popupDlg.setMessage(m_ctx.getText(strId));
        }
        else
        {
            showPopup(strId);
        }
    }

    public static abstract class OnWaitDialogTimeoutReached
    {
        public abstract void onTimeoutReached();
    }

    /**
     * Dismiss any previous, and start a popup dialog with given message, with no timeout.
     * 
     * @param strId
     *            - string for message
     */
    public void showPopup(final int strId)
    {
        showPopup(strId, NO_TIMEOUT, false);
    }

    /**
     * Dismiss any previous, and start a popup dialog with given message and timeout
     * 
     * @param strId
     *            - string for message
     * @param timeoutMillis
     *            - timeout in milliseconds, or NO_TIMEOUT
     * @param cancelable
     *            - true if user can cancel (backbutton)
     */
    private void showPopup(final int strId, final int timeoutMillis, final boolean cancelable)
    {
        try
        {
            // Dismiss any pending
            dismissPopup();
            // Zero or a negative value, including NO_TIMEOUT, schedules no timer.
            if (0 < timeoutMillis)
            {
                m_timerKillProg = new Timer("WaitProgressDlg");
                m_timerKillProg.schedule(new KillProgressTask(), timeoutMillis);
            }
            // show the popup
            if (cancelable)
            {
                m_popupDlg = ProgressDialog.show(m_ctx, "", m_ctx.getText(strId), true, true, new DialogInterface.OnCancelListener()
                {
                    @Override
                    public void onCancel(final DialogInterface dlg)
                    {
                    }
                });
            }
            else
            {
                m_popupDlg = ProgressDialog.show(m_ctx, "", m_ctx.getText(strId));
            }
            // Consumes every key, Back included, so no key ever closes the popup.
            m_popupDlg.setOnKeyListener(new DialogInterface.OnKeyListener()
            {
                public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event)
                {
                    final String ev = (event != null) ? event.toString() : "null";
                    LOG.d("returning true for event: ", ev);
                    return true;
                }
            });
        }
        catch (final Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
    }

}
