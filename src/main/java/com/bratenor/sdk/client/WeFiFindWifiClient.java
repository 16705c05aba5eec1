/*
 * Adds the vicinity search to the low-level client and routes the engine's callbacks to UI parts.
 * Search results and search errors go to the find-Wi-Fi manager singleton, and preference and
 * realm lists go to the static activity hooks. A finished UGM update goes to the observer held by
 * the base class. Other request errors get only the base class's handling, and other
 * extended-state events are dropped.
 */
package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkStateChangedEvents;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.ui.base.WeFiBaseActionBarActivity;
import com.bratenor.ui.findwifi.WeFiFindWifiMgr;

import java.util.List;

/**
 * The UI's low-level client that also searches for hotspots in the vicinity: the search goes to
 * the SDK service, and its answer, or its failure, goes to the find-Wi-Fi manager. The engine's
 * spot preferences and realm list go to the open screens, the taking of a tag to the observer.
 */
public class WeFiFindWifiClient extends WeFiLowLevelClient
{
	public void searchNetworksInVicinity(final WeANDSFSearchFilter filter) throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		executeRemoteRequest(new WeFiRemoteCallable()
		{
			{
				// The anonymous callable's send uses m_client, so it must point at this client
				// before the request runs; left null, send would fail with a NullPointerException.
				m_client = WeFiFindWifiClient.this;
			}

			@Override
			int code()
			{
				return SdkProtocol.SEARCH_NETWORKS_IN_VICINITY;
			}

			@Override
			Object[] args()
			{
				return new Object[] {filter};
			}
		});
	}

	/**
	 * isFresh is ignored here: the manager gets the list whether or not it came from the server
	 * just now.
	 */
	@Override
	protected void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> wifiList, boolean isFresh)
	{
		WeFiFindWifiMgr.getInstance().notifySearchResponse(wifiList);
	}

	/** The engine's spot preferences, for the open screens that list them. */
	@Override
	protected void notifyOnPrefListUpdate(List<WeFiSpotPreference> spotPreferences)
	{
		WeFiBaseActionBarActivity.notifyPreferencesList(spotPreferences);
	}

	/** The engine's realms, for the open screens that list them (the accounts screen). */
	@Override
	protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realmList)
	{
		WeFiBaseActionBarActivity.notifyRealmList(realmList);
	}

	/** The engine took the user's tag: to the observer. */
	@Override
	protected void notifyOnExtendedStateChanged(WeFiExtendedState extendedState, WeFiSdkStateChangedEvents event)
	{
		// This override ignores every other state-change event.
		if (event == WeFiSdkStateChangedEvents.UGM_UPDATE_FINISHED)
		{
			m_lowObsrvr.onUGMUpdateFinished(extendedState);
		}
	}

	@Override
	protected void notifyOnRequestError(WeFiRequests request, WeANDSFResults result)
	{
		// The base class handles every error first; only vicinity-search failures are also passed
		// on to the manager.
		super.notifyOnRequestError(request, result);
		if (request == WeFiRequests.SEARCH_NETWORKS_IN_VICINITY)
		{
			WeFiFindWifiMgr.getInstance().notifyRequestError(request, result);
		}
	}
}
