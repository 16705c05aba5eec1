/*
 * All activities share two static fields: the list of created, not yet destroyed instances, and
 * the last engine state. Every notify method stores the state where one is given, then onEachOpen
 * hands the callback to each listed activity's UI thread in list order. Subclasses override the
 * empty hooks they need.
 */
package com.bratenor.ui.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the UI's activities that follow the engine's state. The UI side hands each engine event
 * to the open activities through the static notify methods, on their UI thread; an activity
 * created after the engine's state arrived gets init with it right after its onCreate.
 */
public abstract class WeFiBaseActionBarActivity extends AppCompatActivity
{
	protected static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

	/**
	 * Copy-on-write, so the notify methods can walk it from any thread while activities add and
	 * remove themselves.
	 */
	private static final List<WeFiBaseActionBarActivity> s_activities = new CopyOnWriteArrayList<>();
	/**
	 * Volatile because the notify methods write it from their calling thread while activities read
	 * it on their UI threads. It is null until the first state arrives.
	 */
	private static volatile WeFiExtendedState s_state;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Added before the state is read, so if notifyInit races with onCreate, this activity
		// still gets init at least once, through the list or the post below, possibly twice.
		s_activities.add(this);
		final WeFiExtendedState state = s_state;
		if (state != null)
		{
			// Posted to the decor view so init runs after onCreate returns, once subclasses have
			// set their content. An activity that is already finishing skips it.
			getWindow().getDecorView().post(new Runnable()
			{
				@Override
				public void run()
				{
					if (!isFinishing())
					{
						init(state);
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy()
	{
		// Removed here so that later notify calls skip this activity.
		s_activities.remove(this);
		super.onDestroy();
	}

	/** The engine's state has arrived (or the activity opened after it did). */
	public void init(WeFiExtendedState state)
	{
		LOG.d(getClass().getSimpleName(), ".init");
	}

	public void initFailed(WeFiEventsInitFailedReason reason, String description)
	{
		LOG.w(getClass().getSimpleName(), ".initFailed ", reason, " ", description);
	}

	public void onSettingsChange(WeFiExtendedState state, SettingsProperties property, WeFiSettingsData data)
	{
		LOG.d(getClass().getSimpleName(), ".onSettingsChange ", property);
	}

	public abstract WeFiActivityType getActivityType();

	/** The engine's last state, null before it arrived. */
	protected WeFiExtendedState getCurrentState()
	{
		return s_state;
	}

	public static WeFiExtendedState getLastState()
	{
		return s_state;
	}

	/** The open activities. */
	static List<WeFiBaseActionBarActivity> activities()
	{
		return s_activities;
	}

	/** Called by the UI side when the engine's state arrives: keeps it and inits the open activities. */
	public static void notifyInit(final WeFiExtendedState state)
	{
		s_state = state;
		onEachOpen(activity -> activity.init(state));
	}

	public static void notifyInitFailed(final WeFiEventsInitFailedReason reason, final String description)
	{
		onEachOpen(activity -> activity.initFailed(reason, description));
	}

	/** One engine event, for a screen that takes the engine's events. */
	public interface EventCall
	{
		void call(WeFiEventsLstnr screen);
	}

	/** Keeps the event's state (when it has one) and hands the event to the open screens that take events. */
	public static void notifyEvent(final WeFiExtendedState state, final EventCall event)
	{
		// A null state, as for errors and speed test results, leaves the stored state unchanged.
		if (state != null)
		{
			s_state = state;
		}
		onEachOpen(activity -> {
			// Only activities that implement WeFiEventsLstnr get events; the others are skipped
			// without notice.
			if (activity instanceof WeFiEventsLstnr)
			{
				event.call((WeFiEventsLstnr) activity);
			}
		});
	}

	public static void notifySettingsChange(final WeFiExtendedState state, final SettingsProperties property, final WeFiSettingsData data)
	{
		if (state != null)
		{
			s_state = state;
		}
		// Unlike notifyEvent, this reaches every open activity, and each receives the state as
		// passed, which may be null.
		onEachOpen(activity -> activity.onSettingsChange(state, property, data));
	}

	/** The engine's spot preferences have arrived: to the open activities. */
	public static void notifyPreferencesList(final List<WeFiSpotPreference> preferences)
	{
		onEachOpen(activity -> activity.onPreferencesListUpdate(preferences));
	}

	/** The engine's spot preferences, for an activity that lists them. */
	public void onPreferencesListUpdate(List<WeFiSpotPreference> preferences)
	{
	}

	/** The realm list has arrived: to the open activities. */
	public static void notifyRealmList(final List<WeFiOpnRealmInfo> realms)
	{
		onEachOpen(activity -> activity.onRealmListUpdate(realms));
	}

	/** The engine's realms with the user's accounts, for an activity that lists them. */
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> realms)
	{
	}

	/** A call on one open activity. */
	private interface ActivityCall
	{
		void call(WeFiBaseActionBarActivity activity);
	}

	/** Makes the call on each open activity, on its UI thread. */
	private static void onEachOpen(final ActivityCall call)
	{
		for (final WeFiBaseActionBarActivity activity : s_activities)
		{
			// runOnUiThread runs the call at once when already on that activity's UI thread, and
			// otherwise queues it.
			activity.runOnUiThread(() -> call.call(activity));
		}
	}
}
