/*
 * Chooses at launch between the EULA screen and the home screen, then finishes itself either way.
 * The EULA answer comes back through onActivityResult, where only an OK result with the approval
 * recorded opens the home screen.
 */
package com.bratenor.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.ui.base.WeFiEulaActivity;

/**
 * The launcher. Until the EULA and privacy policy are approved it shows the EULA screen (a close
 * there records the rejection); then it starts the engine service and opens the home screen.
 */
public class WeFiApp extends Activity
{
	private static final int EULA_REQUEST = 1;
	/**
	 * Named by class name, so this class needs no compile-time link to the home screen.
	 */
	private static final String HOME_SCREEN = "com.bratenor.ui.main.homescreen.HomeScreenActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A recreated activity has already started the EULA screen or the home screen, so it does
		// nothing again.
		if (savedInstanceState != null)
		{
			return;
		}
		if (SingleWeFiApp.isEulaAlreadyApproved(this))
		{
			openHomeScreen();
		}
		else
		{
			Intent eula = new Intent(this, WeFiEulaActivity.class);
			eula.putExtra(WeFiEulaActivity.ACCEPT_REQUIRED_EXTRA_KEY, true);
			startActivityForResult(eula, EULA_REQUEST);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode != EULA_REQUEST)
		{
			return;
		}
		// Both the OK result and the stored approval are required; if either is missing, the
		// answer counts as a rejection.
		if (resultCode == RESULT_OK && SingleWeFiApp.isEulaAlreadyApproved(this))
		{
			openHomeScreen();
		}
		else
		{
			SingleWeFiApp.createEulaFile(this, false);
			finish();
		}
	}

	private void openHomeScreen()
	{
		try
		{
			SingleWeFiApp.startEngineService(false, getApplicationContext(), null);
			Intent home = new Intent();
			home.setClassName(this, HOME_SCREEN);
			startActivity(home);
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
		// Finishes even when starting fails, so the launcher never stays in the back stack.
		finish();
	}
}
