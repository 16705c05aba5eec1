/*
 * Implements the SDK client's observer and turns each engine callback into a static call on
 * WeFiBaseActionBarActivity. That class stores the state and runs the call on every open screen's
 * UI thread. Events are wrapped in EventCall objects that invoke the matching WeFiEventsLstnr
 * method, and screens that don't implement that interface skip them. Several callbacks are left
 * empty, and the basic Wi-Fi change only asks the engine for the full state.
 */
package com.bratenor.ui.base;

import com.bratenor.infra.event.WeFiEventsInitFailedReason;
import com.bratenor.infra.event.WeFiEventsLstnr;
import com.bratenor.sdk.client.IWeFiLowLevelObserver;
import com.bratenor.sdk.client.WeFiClient;
import com.bratenor.sdk.common.SettingsProperties;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiApAffinity;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * The UI's view of the engine's events: the observer of the UI's SDK client. It hands each event
 * to the open screens and keeps the state the UI last received.
 */
public class GuiEventsHandler implements IWeFiLowLevelObserver
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Gui);

	/**
	 * The handler keeps no state of its own. It reads the one WeFiBaseActionBarActivity keeps,
	 * which is null until init or a state-carrying event has arrived.
	 */
	public WeFiExtendedState getWefiState()
	{
		return WeFiBaseActionBarActivity.getLastState();
	}

	@Override
	public void onInitReply(WeANDSFResults result, WeFiExtendedState state, String initFailDesc)
	{
		// Only OK stores the state and calls init on the screens. Every other result goes to
		// initFailed, and the state that came with it is dropped.
		if (WeANDSFResults.OK.equals(result))
		{
			WeFiBaseActionBarActivity.notifyInit(state);
		}
		else
		{
			WeFiBaseActionBarActivity.notifyInitFailed(reasonOf(result), initFailDesc);
		}
	}

	/** The engine's refusal as the screens know it; null for a refusal with no reason of its own (a wrong key). */
	private static WeFiEventsInitFailedReason reasonOf(WeANDSFResults result)
	{
		// For example, BINDING_FAILED maps to BINDING_FAILED and INIT_FAILED_DORMANT_MODE maps to
		// STAY_IN_DORMANT_MODE. Any result not listed gives null, which the screens' initFailed
		// receives as the reason.
		switch (result)
		{
			case EULA_NOT_ACCEPTED:
				return WeFiEventsInitFailedReason.NOT_ACCEPTED_EULA;
			case INIT_FAILED_NOT_ALLOWED_BY_CARRIER:
				return WeFiEventsInitFailedReason.NOT_ALLOWED_BY_CARRIER;
			case INIT_FAILED_WEFI_ALREADY_INSTALLED:
				return WeFiEventsInitFailedReason.WEFI_ALREADY_INSTALLED;
			case INIT_FAILED_NOT_MASTER_WEFI_APP:
				return WeFiEventsInitFailedReason.NOT_MASTER_WEFI_APP;
			case BINDING_FAILED:
				return WeFiEventsInitFailedReason.BINDING_FAILED;
			case INIT_FAILED_DORMANT_MODE:
				return WeFiEventsInitFailedReason.STAY_IN_DORMANT_MODE;
			default:
				return null;
		}
	}

	@Override
	public void onApListRefreshed(final WeFiExtendedState state)
	{
		// notifyEvent stores the state at once and runs the screen call on each UI thread, so by
		// the time onScanReceived runs, getCurrentState may already hold a newer state.
		WeFiBaseActionBarActivity.notifyEvent(state, new WeFiBaseActionBarActivity.EventCall()
		{
			@Override public void call(WeFiEventsLstnr screen) { screen.onScanReceived(state); }
		});
	}

	@Override
	public void onApListRefreshedNoChange()
	{
	}

	@Override
	public void onConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState state)
	{
		// The end reason is not passed on. Screens see only the new state, delivered as a Wi-Fi
		// state change.
		onWeFiExtendedStateReceived(state);
	}

	@Override
	public void onInternetSearchEnded(WeFiSearchEndReason reason, final WeFiExtendedState state)
	{
		WeFiBaseActionBarActivity.notifyEvent(state, new WeFiBaseActionBarActivity.EventCall()
		{
			@Override public void call(WeFiEventsLstnr screen) { screen.onInternetResult(state); }
		});
	}

	@Override
	public void onPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult result)
	{
		// Logged only; no screen hears of the result.
		LOG.d("onPasswordSet ", result);
	}

	@Override
	public void onWeFiAutoModeChanged(final WeFiExtendedState state)
	{
		WeFiBaseActionBarActivity.notifyEvent(state, new WeFiBaseActionBarActivity.EventCall()
		{
			@Override public void call(WeFiEventsLstnr screen) { screen.onConnectionModeChanged(state); }
		});
	}

	@Override
	public void onWeFiExtendedStateReceived(final WeFiExtendedState state)
	{
		WeFiBaseActionBarActivity.notifyEvent(state, new WeFiBaseActionBarActivity.EventCall()
		{
			@Override public void call(WeFiEventsLstnr screen) { screen.onWiFiStateChanged(state); }
		});
	}

	@Override
	public void onWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version)
	{
	}

	@Override
	public void onServiceDisconnected()
	{
		LOG.w("engine service disconnected");
	}

	/** The basic state tells that Wi-Fi changed: the screens get the full state the engine sends next. */
	@Override
	public void onWiFiStateChanged(WeFiBasicState state)
	{
		try
		{
			// This only asks the engine. Nothing here hands a state to the screens, and a failure
			// to ask is logged and leaves them on the state they had.
			WeFiClient.lowLevelClient().getWeFiExtendedState();
		} catch (Exception e)
		{
			LOG.e("extended state not asked: ", e);
		}
	}

	@Override
	public void onRequestError(final WeFiRequests request, final WeANDSFResults result)
	{
		// The null state makes notifyEvent keep the stored state unchanged and only forward the
		// error.
		WeFiBaseActionBarActivity.notifyEvent(null, new WeFiBaseActionBarActivity.EventCall()
		{
			@Override public void call(WeFiEventsLstnr screen) { screen.onRequestError(request, result); }
		});
	}

	@Override
	public void onSpeedTestDone(final SpeedTestData result)
	{
		// SpeedTestData is not an engine state, so null again leaves the stored state as it is.
		WeFiBaseActionBarActivity.notifyEvent(null, new WeFiBaseActionBarActivity.EventCall()
		{
			@Override public void call(WeFiEventsLstnr screen) { screen.onSpeedTestFinished(result); }
		});
	}

	@Override
	public void onMeasurementRequest(WeFiExtendedState state)
	{
	}

	@Override
	public void onUnregister()
	{
	}

	@Override
	public void OnSettingsChanged(WeFiExtendedState state, SettingsProperties property, WeFiSettingsData settings)
	{
		// Settings changes reach every open activity through onSettingsChange, not only the ones
		// that implement WeFiEventsLstnr.
		WeFiBaseActionBarActivity.notifySettingsChange(state, property, settings);
	}

	@Override
	public void onUGMUpdateFinished(final WeFiExtendedState state)
	{
		WeFiBaseActionBarActivity.notifyEvent(state, new WeFiBaseActionBarActivity.EventCall()
		{
			// The state is stored first, then each listening screen gets onUGMUpdateFinished with
			// it.
			@Override public void call(WeFiEventsLstnr screen) { screen.onUGMUpdateFinished(state); }
		});
	}

	@Override
	public void OnApAffinityChanged(String ssid, String deviceMac, WeFiApAffinity affinity)
	{
	}
}
