/*
 * Edits one realm's saved credentials in a dialog shown over AccountsActivity. onCreate inflates
 * the layout, wires the buttons, then fills the fields from m_accInfo. Text watchers on both
 * fields call validate after every change, which keeps the Save button in step with isValid. The
 * auto-login checkbox writes straight into m_accInfo, and Save reads the flag back from there. It
 * sends the flag with the two field texts to the engine, then dismisses. m_saveButton and the two
 * field views are shared by all these steps.
 */
package com.bratenor.ui.base.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.ui.base.AccountsActivity;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.wefiuilibs.R;

/**
 * Edits the user name, password and auto-login of one realm. Save stays disabled while either
 * field is empty.
 */
public class WisprAccountInfoDialog
    extends Dialog
{
    /**
     * Inflated root of the dialog; every view lookup goes through it, so it must be set before any
     * setup method runs.
     */
    private View               m_view;
    /**
     * The realm being edited: its values fill the fields, and the checkbox changes its auto-login
     * flag in place.
     */
    private WeFiOpnRealmInfo   m_accInfo;
    private TextView           m_userNameTextView;
    private TextView           m_passTextView;
    /**
     * Rejects a whole insertion if it holds a space, because returning "" drops all of it. For
     * example, pasting "a b" inserts nothing. Returning null keeps the input as typed.
     */
    private InputFilter        m_accountsDialogInputFilter = new InputFilter()
                                                           {
                                                               // source from start to end is the text being
                                                               // inserted. dest is not scanned, so text already in
                                                               // the field is left as it is. Example: typing "a", a
                                                               // space, then "b" one key at a time gives "ab",
                                                               // since only the space insertion is dropped.
                                                               public CharSequence filter(   final CharSequence source,
                                                                                             final int start,
                                                                                             final int end,
                                                                                             final Spanned dest,
                                                                                             final int dstart,
                                                                                             final int dend)
                                                               {
                                                                   for (int i = start; i < end; i++)
                                                                   {
                                                                       final char c = source.charAt(i);
                                                                       if (c == ' ')
                                                                       {
                                                                           return "";
                                                                       }
                                                                   }

                                                                   return null;
                                                               }
                                                           };
    /**
     * Enabled or disabled by validate; it must be found before any text watcher can fire.
     */
    private Button             m_saveButton;
    private Button             m_cancelButton;

    /**
     * The parameter type is AccountsActivity rather than any Context, so the dialog can be opened
     * only from that screen.
     */
    public WisprAccountInfoDialog(final AccountsActivity ctx,
                                   final WeFiOpnRealmInfo realmInfo) throws IllegalArgumentException
    {
        super(ctx, R.style.WeFiCustomDialogThemeNoTitle);
        // A null activity is rejected, while realmInfo is used as given by every method below.
        if (null == ctx)
        {
            throw new IllegalArgumentException();
        }
        m_accInfo = realmInfo;
        // The Dialog constructor has already created the window, so the background can be set
        // here, before onCreate.
        this.getWindow().setBackgroundDrawableResource(R.color.wefiTransparentBlack);

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        final LayoutInflater inflater = this.getLayoutInflater();
        // Inflated with no parent, so the root's layout parameters from the XML are not applied.
        m_view = inflater.inflate(R.layout.account_info_dialog, null);
        this.setContentView(m_view);

        m_userNameTextView = m_view.findViewById(R.id.acc_info_user_name);
        m_passTextView = m_view.findViewById(R.id.acc_info_password);
        // The buttons must exist before setAccountData runs. Its setText calls fire the text
        // watchers, which call validate and touch the Save button.
        setDialogButtons();

        setAccountData();

        super.onCreate(savedInstanceState);
        // Sets the Save button's initial state, which also covers fields that setText never
        // touched.
        validate();
    }

    /**
     * Fills the dialog from m_accInfo in a fixed order. It needs m_view, both field views and
     * m_saveButton to be set already.
     */
    private void setAccountData()
    {
        // Set realm name
        final TextView text = m_view.findViewById(R.id.acc_realm_display_name);
        text.setText(m_accInfo.getRealmDisplayName());
        // User name
        m_userNameTextView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
            {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
            {
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                validate();
            }
        });
        // The filter is set before the stored name is written, so that name also passes through
        // the space filter.
        m_userNameTextView.setFilters(new InputFilter[] { m_accountsDialogInputFilter });
        final String userName = m_accInfo.getUserName();
        // A null stored user name leaves the field with the layout's own text.
        if (null != userName)
        {
            // At this point the password field is not yet filled, so the validate this call
            // triggers sees only the layout's password text.
            m_userNameTextView.setText(userName);
        }
        // Password
        setPasswordFields();
        // Setup auto login
        setAutoLogin();
    }

    /**
     * Shows the stored auto-login flag and then keeps m_accInfo in step with every later toggle.
     */
    private void setAutoLogin()
    {
        final CheckBox checkBox = m_view.findViewById(R.id.acc_info_auto_login);
        // The checkbox is set before its listener is attached, so restoring the stored value does
        // not write it back.
        checkBox.setChecked(m_accInfo.autoLogin());
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean autoLogin)
            {
                try
                {
                    // The change goes into m_accInfo at once, even if the dialog is then
                    // cancelled.
                    m_accInfo.setAutoLogin(autoLogin);
                }
                catch (final Exception e)
                {
                    // A failed update is only reported; the checkbox keeps its new state even
                    // though m_accInfo may not have changed.
                    ErrorReportsMngr.errorReport(e);
                }
            }
        });
    }

    /**
     * Fills the password when the realm has credentials, then wires validation, the space filter
     * and the show-password toggle.
     */
    private void setPasswordFields()
    {
        final CheckBox showPassword = m_view.findViewById(R.id.acc_info_show_password);
        // Without credentials, the password field starts empty.
        if (m_accInfo.hasCredentials())
        {
            // Set before the watcher below is attached, so this fill does not call validate; the
            // last validate in onCreate covers it.
            m_passTextView.setText(m_accInfo.getPassword());
        }
        m_passTextView.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count)
            {
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after)
            {
            }

            @Override
            public void afterTextChanged(final Editable s)
            {
                validate();
            }
        });
        // Unlike the user name, this filter is added after the stored password is set, so that
        // value is shown as stored.
        m_passTextView.setFilters(new InputFilter[] { m_accountsDialogInputFilter });
        showPassword.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(final CompoundButton button, final boolean isChecked)
            {
                try
                {
                    // Only the input type changes; the text stays in the field either way.
                    if (isChecked)
                    {
                        // The visible-password variation shows the characters in clear.
                        m_passTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    }
                    else
                    {
                        // Returns to the masked password variation.
                        m_passTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    }
                }
                catch (final Exception e)
                {
                    // A failure is only reported; the checkbox keeps its new state.
                    ErrorReportsMngr.errorReport(e);
                }
            }
        });
    }

    /**
     * Save can be clicked only while validate has left it enabled, that is, while both fields hold
     * text.
     */
    private void setDialogButtons()
    {
        m_saveButton = m_view.findViewById(R.id.acc_info_save_button);
        m_saveButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                // Saves the current field texts, together with the auto-login flag from m_accInfo
                // as last toggled.
                GuiSingleWefiApp.getInstance().cmds().saveRealmCredentials(m_accInfo.getRealmId(), getUserName(), getPassword(), m_accInfo.autoLogin());
                // No result goes back to AccountsActivity; the dialog just closes after handing
                // the values to the engine.
                dismiss();
            }
        });
        // Cancel drops the edited texts and sends nothing.
        m_cancelButton= m_view.findViewById(R.id.acc_info_cancel_button);
        m_cancelButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                dismiss();
            }
        });
    }

    /**
     * Mirrors isValid onto the Save button; it is called from both watchers and at the end of
     * onCreate.
     */
    private void validate()
    {
        if (!isValid())
        {
            m_saveButton.setEnabled(false);
        }
        else
        {
            m_saveButton.setEnabled(true);
        }
    }

    /**
     * Example: user "bob" with password "" gives userNameValid true and passWordValid false, so
     * Save is disabled.
     */
    private boolean isValid()
    {
        final String userName = getUserName();
        final String passWord = getPassword();
        // A field counts as invalid only when its text is empty.
        final boolean userNameValid = ((null != userName) && (0 == userName.length())) ? false : true;
        final boolean passWordValid = ((null != passWord) && (0 == passWord.length())) ? false : true;
        return userNameValid && passWordValid;
    }

    /**
     * Returns the field text as shown, untrimmed; typed spaces never reach it because of the
     * filter.
     */
    private String getUserName()
    {
        return m_userNameTextView.getText().toString();
    }

    private String getPassword()
    {
        return m_passTextView.getText().toString();
    }
}
