/*
 * Shows a settings sub-screen whose text is the trialText format filled with the app's label, read
 * from its label resource.
 */
package com.bratenor.ui.main.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.ui.base.WeFiActionBarActivity;
import com.wefiuilibs.R;

/**
 * The trial screen: tells the user about the trial. It unlocks nothing.
 */
public class TrialActivity extends WeFiActionBarActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// The layout comes before findViewById so trialText can be found.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trial_layout);
		setActionBarTitle(R.string.settingsTrialTitle);
		((TextView) findViewById(R.id.trialText)).setText(getString(R.string.trialText, getString(getApplicationInfo().labelRes)));
	}

	/**
	 * Reported as a settings activity, like DevelopmentActivity.
	 */
	@Override
	public WeFiActivityType getActivityType()
	{
		return WeFiActivityType.SETTINGS_ACTIVITY;
	}
}
