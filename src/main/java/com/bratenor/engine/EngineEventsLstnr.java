/*
 * Fans engine events out to every WeFiEventsLstnr, in the order they were added. Some events carry
 * the state their caller passes. Measurements, server state changes and sent statistics events
 * carry instead the state last stored by setState, so listeners get null for those until setState
 * has been called once.
 */
package com.bratenor.engine;

import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.sdk.common.WeFiDataConnectionType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiStatEventsITF;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Hands the engine's events to every listener added (notifications, popups, the SDK side), with
 * the latest extended state the SDK side gave it.
 */
public class EngineEventsLstnr
{
	/**
	 * Copy-on-write, so a listener may add or remove listeners while an event is being dispatched.
	 * Each loop walks the snapshot taken when it began, and a listener added mid-dispatch first
	 * hears the next event.
	 */
	private final List<WeFiEventsLstnr> m_lstnrs = new CopyOnWriteArrayList<>();
	/**
	 * Volatile because setState and dispatch may run on different threads. It is read once per
	 * listener, so a setState in the middle of a dispatch gives the later listeners the newer
	 * state.
	 */
	private volatile WeFiExtendedState m_state;

	public void add(WeFiEventsLstnr lstnr)
	{
		// A listener already in the list is skipped, so adding it twice still delivers each event
		// to it once.
		if (!m_lstnrs.contains(lstnr))
		{
			m_lstnrs.add(lstnr);
		}
	}

	public void remove(WeFiEventsLstnr lstnr)
	{
		m_lstnrs.remove(lstnr);
	}

	/** The state handed to the listeners with each event. */
	public void setState(WeFiExtendedState state)
	{
		m_state = state;
	}

	/** The engine has started: the listeners take its state. */
	public void onInit(WeFiExtendedState state) { each(l -> l.init(state)); }

	public void onMeasurement(WeFiDataConnectionType type)
	{
		for (WeFiEventsLstnr lstnr : m_lstnrs)
		{
			lstnr.onMeasurement(m_state, type);
		}
	}

	public void onAppTrafficMeasurement()
	{
		for (WeFiEventsLstnr lstnr : m_lstnrs)
		{
			lstnr.onAppTrafficMeasurement(m_state);
		}
	}

	public void onProfilesChanged(WeFiExtendedState state, WeFiApProfile[] profiles)
	{
		for (WeFiEventsLstnr lstnr : m_lstnrs)
		{
			lstnr.onProfilesChanged(state, profiles);
		}
	}

	// The OS's Wi-Fi state and scans, and the internet test's result: the popups and the notification.

	public void onWiFiStateChanged(WeFiExtendedState state) { each(l -> l.onWiFiStateChanged(state)); }

	public void onScanReceived(WeFiExtendedState state) { each(l -> l.onScanReceived(state)); }

	public void onInternetResult(WeFiExtendedState state) { each(l -> l.onInternetResult(state)); }

	public void onQuit(WeFiExtendedState state)
	{
		for (WeFiEventsLstnr lstnr : m_lstnrs)
		{
			lstnr.onQuit(state);
		}
	}

	// The server talker's and the UXT uploads' events.

	private void each(Consumer<WeFiEventsLstnr> event)
	{
		for (WeFiEventsLstnr lstnr : m_lstnrs)
		{
			event.accept(lstnr);
		}
	}

	public void onServerStateChanged() { each(l -> l.onServerStateChanged(m_state)); }

	public void onBehaviourRequestSent(String requestId, boolean denied) { each(l -> l.onBehaviourRequestSent(requestId, denied)); }

	public void onStatisticEventSent(WeFiStatEventsITF event) { each(l -> l.onStatisticEventSent(event, m_state)); }

	public void onUxtFileUploaded(String id) { each(l -> l.onUxtFileUploaded(id)); }
}
