/*
 * The callbacks a WeANDSFClient user gets. The client forwards each service callback it overrides
 * to the matching method here. The calls run on the binder thread that delivered them, not on the
 * app's main thread.
 */
package com.bratenor.sdk.client;

import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFInternetStatus;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;

import java.util.List;

/**
 * What a WeANDSFClient tells its app.
 */
public interface IWeANDSFClientObserver
{
	void onUnregister();
	void onServiceDisconnected();
	void onGetOperationModeResponse(WeANDSFOperationModeResponse response);
	void onPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> candidates);
	void onWeANDSFSearchResponse(List<WeANDSFSearchResponse> venueNetworks, boolean isFresh);
	void onWeANDSFCountResponse(int numOfNetworks, boolean isFresh);
	/**
	 * request may be null: WeANDSFClient reports a failed stay-connected request with a null
	 * request and GENERAL_ERROR.
	 */
	void OnRequestError(WeFiRequests request, WeANDSFResults errorCode);
	void onCacheUpdateComplete(WeANDSFCacheDownloadResult result);
	void onApproveAnyOpenNetworkChanged(boolean approve);
	void onAutomaticWiFiOnOffChanged(boolean automaticWiFiOn);
	void onAutomaticWiFiOnSuspendMinutesChanged(int suspendMinutes);
	void OnRealmListUpdate(List<WeFiOpnRealmInfo> opnRealmList);
	void onInternetTestResults(WeANDSFInternetStatus internetStatus);
	/**
	 * initFailDesc is null when the reply came as a basic one. The state is typed WeFiBasicState
	 * so that the extended reply's state fits too.
	 */
	void onInitReply(WeANDSFResults initResult, WeFiBasicState currState, String initFailDesc);
}
