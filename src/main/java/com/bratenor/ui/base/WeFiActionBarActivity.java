/*
 * Adds to the base activity a static list of screens marked as stopped, which
 * addWeFiStoppedActivity and removeWeFiStoppedActivity fill and empty. It also has helpers for the
 * title, the About dialog and closing screens. finishStoppedActivities ends every listed screen
 * and then clears the list.
 */
package com.bratenor.ui.base;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.ui.base.dialog.WeFiAboutDialog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the UI's screens with an action bar: title, the About dialog, quitting, and the list of
 * stopped screens that GuiSingleWefiApp.finishStoppedActivities closes.
 */
public abstract class WeFiActionBarActivity extends WeFiBaseActionBarActivity
{
	/**
	 * Copy-on-write: the loop in finishStoppedActivities walks a snapshot, so a screen that
	 * removes itself during finish() cannot disturb the loop.
	 */
	private static final List<Activity> s_stoppedActivities = new CopyOnWriteArrayList<>();

	/** The running class's name, for logs. */
	protected final String DynamicClassName = getClass().getSimpleName();

	public static void addWeFiStoppedActivity(Activity activity)
	{
		// The contains check keeps a screen from being listed twice.
		if (!s_stoppedActivities.contains(activity))
		{
			s_stoppedActivities.add(activity);
		}
	}

	public static void removeWeFiStoppedActivity(Activity activity)
	{
		s_stoppedActivities.remove(activity);
	}

	/** Finishes every screen registered as stopped. */
	public static void finishStoppedActivities()
	{
		for (Activity activity : s_stoppedActivities)
		{
			activity.finish();
		}
		// Cleared after the loop, so every listed screen gets finish() before the list is emptied.
		s_stoppedActivities.clear();
	}

	protected void setActionBarTitle(int resId)
	{
		ActionBar actionBar = getSupportActionBar();
		// getSupportActionBar is null when the theme has no action bar, and the title is then
		// skipped.
		if (actionBar != null)
		{
			actionBar.setTitle(resId);
		}
	}

	protected void showAboutDialog()
	{
		new WeFiAboutDialog(this, getCurrentState(), getPackageName()).show();
	}

	/** Stops the engine service. */
	protected void quitApp()
	{
		SingleWeFiApp.stopEngineService(this);
	}

	/** Finishes every open WeFi screen. */
	protected void finishAllWeFiActivities()
	{
		// Walks the base class's list of all open screens, not just the stopped ones.
		for (WeFiBaseActionBarActivity activity : activities())
		{
			activity.finish();
		}
	}
}
