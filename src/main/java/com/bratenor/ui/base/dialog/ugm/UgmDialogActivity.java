package com.bratenor.ui.base.dialog.ugm;

import android.app.Activity;

/** TEMP (h11): the UGM tagging dialog. */
public class UgmDialogActivity extends Activity
{
}
