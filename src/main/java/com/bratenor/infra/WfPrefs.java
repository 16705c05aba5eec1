/*
 * Wraps one Android SharedPreferences file, named by the subclass, behind protected typed getters
 * and setters that do not throw. The constructor opens the file and creates one shared editor.
 * Getters read through the SharedPreferences and fall back to the caller's value when it is
 * missing or a read fails. Setters put one value on the shared editor, commit it synchronously and
 * return success as a boolean. Failures are logged, and unexpected setter exceptions are also
 * passed to ErrorReportsMngr.
 */
package com.bratenor.infra;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.FlowLogger;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.Objects;

/**
 * 
 * WeFi specific preferences encapsulation.
 *
 */
public abstract class WfPrefs
{
    private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.UTILS);

    /**
     * Set by loadPrefs; getters check it for null and return their fallback instead of failing.
     */
    private SharedPreferences m_prefs = null; // Holds Preferences
    /**
     * A single editor reused by every setter and by remove, each of which commits right after its
     * one change.
     */
    private SharedPreferences.Editor m_editor = null;

    /**
     * Calls the abstract getPrefFileName through loadPrefs while the base constructor is running,
     * before subclass fields are initialised, so a subclass must return its file name without
     * relying on its own instance fields.
     */
    protected WfPrefs(Context ctx)
    {
        loadPrefs(ctx);
    }

    /**
     * Opens the preferences file and its editor, asking for MODE_MULTI_PROCESS above API level 10
     * (GINGERBREAD_MR1) and MODE_PRIVATE otherwise. Calling it again replaces both the preferences
     * and the editor.
     */
    protected void loadPrefs(Context ctx)
    {
        int prefsMode;

        // Multi-Process only if > Gingerbread
        if (GlobalExt.apiLevel() > Build.VERSION_CODES.GINGERBREAD_MR1)
        {
            prefsMode = Context.MODE_MULTI_PROCESS;
        } else
        {
            prefsMode = Context.MODE_PRIVATE;
        }

        final String prefFileName = getPrefFileName();

        FlowLogger.i("Create preferences - file name=", prefFileName, ",mode=", prefsMode);

        m_prefs = ctx.getSharedPreferences(prefFileName, prefsMode);
        m_editor = m_prefs.edit();
    }

    protected abstract String getPrefFileName();

    /**
     * Turns a missing editor into a NullPointerException with a fixed message, which each setter
     * catches and logs as a warning before returning false.
     */
    private SharedPreferences.Editor obtainPreferencesEditor() throws NullPointerException
    {
        return Objects.requireNonNull(m_editor, "Prefs:m_editor is null.");
    }

    /**
     * Returns the stored value, or defValue when the key is absent, the preferences are null, or
     * the read throws, for example a ClassCastException when the key holds a non-boolean value.
     * getInt, getString and getLong follow the same pattern.
     */
    protected boolean getBoolean(String key, boolean defValue)
    {
        try
        {
            if (null != m_prefs)
            {
                return m_prefs.getBoolean(key, defValue);
            }

            LOG.w("m_prefs is null. Will use default value for", key, ": ", String.valueOf(defValue));
        } catch (Exception e)
        {
            LOG.w("Caught Exception: ", e.toString(), "m_prefs is null. Will return default value for", key, ": ",
                    String.valueOf(defValue));
        }

        return defValue;
    }

    /**
     * Returns commit's result. With a null editor it returns false without writing, and any other
     * exception goes to ErrorReportsMngr. setInt, setString, setLong and remove work the same way.
     */
    protected boolean setBoolean(String key, boolean value)
    {
        boolean result = false;
        try
        {
            SharedPreferences.Editor preferencesEditor = obtainPreferencesEditor();
            preferencesEditor.putBoolean(key, value);
            result = preferencesEditor.commit();
        } catch (NullPointerException e)
        {
            LOG.w(e.getMessage(), " Not saving {", key, ": ", String.valueOf(value), "}");
        } catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return result;
    }

    protected int getInt(String key, int defValue)
    {
        try
        {
            if (null != m_prefs)
            {
                return m_prefs.getInt(key, defValue);
            }

            LOG.w("m_prefs is null. Will use default value for", key, ": ", String.valueOf(defValue));
        } catch (Exception e)
        {
            LOG.w("Caught Exception: ", e.toString(), "m_prefs is null. Will return default value for", key, ": ",
                    String.valueOf(defValue));
        }
        return defValue;
    }

    /**
     * Unlike the two-argument form, this returns minVal when the preferences are null or the read
     * throws. A readable file yields the stored value or defValue without clamping, so with 3
     * stored and minVal 5 the result is 3.
     */
    protected int getInt(String key, int defValue, int minVal)
    {
        int theReturnValue = minVal;

        try
        {
            if (null != m_prefs)
            {
                theReturnValue = m_prefs.getInt(key, defValue);
            } else
            {
                LOG.w("m_prefs is null. Will use value ", key, ": ", minVal);
            }

        } catch (Exception e)
        {
            LOG.w("Caught Exception: ", e.toString(), "m_prefs is null. Will return default value for", key, ": ",
                    defValue);
        }

        return theReturnValue;
    }

    protected boolean setInt(String key, int value)
    {
        boolean result = false;
        try
        {
            SharedPreferences.Editor preferencesEditor = obtainPreferencesEditor();
            preferencesEditor.putInt(key, value);
            result = preferencesEditor.commit();
        } catch (NullPointerException e)
        {
            LOG.w(e.getMessage(), " Not saving {", key, ": ", String.valueOf(value), "}");
        } catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return result;
    }

    protected String getString(String key, String defaultVal)
    {

        try
        {
            if (null != m_prefs)
            {
                return m_prefs.getString(key, defaultVal);
            }

            LOG.w("m_prefs is null. Will use default value for", key, ": ", defaultVal);
        } catch (Exception e)
        {
            LOG.w("Caught Exception: ", e.toString(), "m_prefs is null. Will return default value for", key, ": ",
                    defaultVal);
        }

        return defaultVal;
    }

    protected boolean setString(String key, String value)
    {
        boolean result = false;
        try
        {
            SharedPreferences.Editor preferencesEditor = obtainPreferencesEditor();
            preferencesEditor.putString(key, value);
            result = preferencesEditor.commit();
        } catch (NullPointerException e)
        {
            LOG.w(e.getMessage(), " Not saving {", key, ": ", value, "}");
        } catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return result;
    }

    protected long getLong(String key, long defValue)
    {
        try
        {
            if (null != m_prefs)
            {
                return m_prefs.getLong(key, defValue);
            }
            LOG.w("m_prefs is null. Will use default value for", key, ": ", String.valueOf(defValue));
        } catch (Exception e)
        {
            LOG.w("Caught Exception: ", e.toString(), "m_prefs is null. Will return default value for", key, ": ",
                    String.valueOf(defValue));
        }

        return defValue;
    }

    protected boolean setLong(String key, long value)
    {
        boolean result = false;
        try
        {
            SharedPreferences.Editor preferencesEditor = obtainPreferencesEditor();
            preferencesEditor.putLong(key, value);
            result = preferencesEditor.commit();
        } catch (NullPointerException e)
        {
            LOG.w(e.getMessage(), " Not saving {", key, ": ", String.valueOf(value), "}");
        } catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return result;
    }

    /**
     * Deletes the key and commits. Removing an absent key still commits and returns commit's
     * result.
     */
    protected boolean remove(String key)
    {
        boolean result = false;
        try
        {
            SharedPreferences.Editor preferencesEditor = obtainPreferencesEditor();
            preferencesEditor.remove(key);
            result = preferencesEditor.commit();
        } catch (NullPointerException e)
        {
            LOG.w(e.getMessage(), " Could not remove {", key, "}");
        } catch (Exception e)
        {
            ErrorReportsMngr.errorReport(e);
        }
        return result;
    }
}
