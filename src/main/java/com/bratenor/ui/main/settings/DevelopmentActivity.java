/*
 * Shows a settings sub-screen whose single text line is the developmentInfo format filled with the
 * package name, the app version name and the GUI debug-mode flag as text.
 */
package com.bratenor.ui.main.settings;

import android.os.Bundle;
import android.widget.TextView;

import com.bratenor.infra.WeFiVersionManager;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.ui.base.WeFiActionBarActivity;
import com.bratenor.ui.common.GuiPrefs;
import com.wefiuilibs.R;

/**
 * The development screen the About item unlocks: package, app version and debug mode.
 */
public class DevelopmentActivity extends WeFiActionBarActivity
{
	/**
	 * The layout must be set before findViewById runs, or the developmentInfo view would not be
	 * found.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.development_layout);
		setActionBarTitle(R.string.settingsDevelopmentTitle);
		((TextView) findViewById(R.id.developmentInfo)).setText(getString(R.string.developmentInfo, getPackageName(),
				WeFiVersionManager.getAppVersionName(), String.valueOf(GuiPrefs.getInstance().getDebugMode())));
	}

	@Override
	public WeFiActivityType getActivityType()
	{
		return WeFiActivityType.SETTINGS_ACTIVITY;
	}
}
