/*
 * Builds and shows an About dialog whose message lists version, device, access-point, subscriber,
 * policy, package and mode details. The constructor stores the context, state and package name
 * first, because setAboutDialogMessage reads them to assemble the text line by line. Any error
 * during construction is reported instead of thrown.
 */
package com.bratenor.ui.base.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.wefiuilibs.R;

public class WeFiAboutDialog
    extends WeFiAlertDialog
{
    private Context            m_ctx;
    private WeFiExtendedState  m_state;
    private String             m_pkg;

    public WeFiAboutDialog(final Context ctx, final WeFiExtendedState state, final String pkg)
    {
        super(ctx);
        try
        {
            m_ctx = ctx;
            m_state = state;
            m_pkg = pkg;
            setTitle(R.string.aboutMenuStr);
            setCanceledOnTouchOutside(false);
            // Must run after the fields are assigned, since the message is built from them.
            setAboutDialogMessage();
        }
        catch (final Throwable e)
        {
            ErrorReportsMngr.errorReport(e);
        }
    }

    private void setAboutDialogMessage()
    {
        final StringBuilder builder = new StringBuilder();
        // Lines are joined with CRLF; each label string is followed by its value on the same line.
        builder.append(m_ctx.getString(R.string.aboutSoftwareVersion)).append(WeFiVersionManager.getAppVersionName()).append("\r\n");
        builder.append(m_ctx.getString(R.string.aboutEngineVersion));
        // When no setting changer exists, the engine-version label is shown with no value.
        if(SingleWeFiApp.settingChanger() != null)
        {
            builder.append(SingleWeFiApp.settingChanger().getWefiVersion());
        }
        builder.append("\r\n");
        builder.append(m_ctx.getString(R.string.aboutCNC));
        if(m_state != null)
        {
            builder.append(m_state.getWeFiDeviceId());
        }
        builder.append("\r\n");
        builder.append(m_ctx.getString(R.string.aboutCNR));
        // With no state or no active access point the AP line shows 0.
        if(m_state != null && m_state.getActiveAP() != null)
        {
            builder.append(m_state.getActiveAP().getWeFiApId());
        }
        else
        {
            builder.append(0);            
        }
        builder.append("\r\n");
        // The subscriber line appears only when a non-empty subscriber id exists; otherwise it is
        // left out entirely.
        if(m_state != null && ! TextUtils.isEmpty(m_state.getSubscriberId()))
        {
            builder.append(m_ctx.getString(R.string.aboutSubscriberId));
            if(m_state != null)
            {
                builder.append(m_state.getSubscriberId());
            }
            builder.append("\r\n");
        }
        // Policy id falls back to 0 when there is no state.
        builder.append(m_ctx.getString(R.string.aboutPID)).append(m_state!= null ? m_state.getPolicyId() : 0).append("\r\n");
        // The package name is formatted into the aboutPkg resource string as its argument.
        builder.append(m_ctx.getString(R.string.aboutPkg, m_pkg)).append("\r\n");
        // The last line pairs the mode label with the monitor mode value and has no trailing CRLF.
        builder.append(getDevModeString()).append("\r\n").append(SingleServiceContext.settingChanger().monitorMode());

        Log.d("WeFiAboutDialog",  "Mode = " + SingleServiceContext.settingChanger().monitorMode());
        
        setMessage(builder.toString());
    }

    private String getDevModeString()
    {
        // Always returns the production label; no other mode is chosen here.
        return m_ctx.getString(R.string.aboutProd);
    }
}
