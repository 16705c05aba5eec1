/*
 * Turns each callback the service makes to a client into a one-way binder transaction on that
 * client's binder. Every method forwards its arguments, in declared order, to send under a fixed
 * SdkProtocol code. The client side must read the values for a code in the same order and types
 * that SdkProtocol.write puts them in. The binder is also what SdkClientsColl uses to link a
 * client to death and to find the client behind an incoming request.
 */
package com.bratenor.engine.sdk;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.bratenor.sdk.client.SdkProtocol;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.SpeedTestData;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSearchEndReason;
import com.bratenor.sdk.common.WeFiSettingsData;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiWifiConfiguration;

import java.util.List;

/**
 * A client's callback as the service holds it: each call goes one way to the client's binder.
 */
public class SdkCallbackProxy implements IWeANDSFCallback
{
	/**
	 * The client's callback binder as it came with the init request; it is never replaced.
	 */
	private final IBinder m_binder;

	public SdkCallbackProxy(IBinder binder)
	{
		m_binder = binder;
	}

	/**
	 * Package-private; SdkClientsColl compares this binder by reference to attribute requests to a
	 * client and links it to death.
	 */
	IBinder binder()
	{
		return m_binder;
	}

	/**
	 * Writes the values into a pooled parcel and sends it with FLAG_ONEWAY, so the call returns
	 * without waiting for the client and there is no reply parcel, hence the null. The parcel is
	 * recycled in finally even when writing or transacting throws. A RemoteException from transact
	 * reaches the caller.
	 */
	private void send(int code, Object... values) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		try
		{
			SdkProtocol.write(data, values);
			m_binder.transact(code, data, null, IBinder.FLAG_ONEWAY);
		} finally
		{
			data.recycle();
		}
	}

	@Override
	public void onInitReplyExtended(WeFiSdkClientIdentity id, WeANDSFResults result, WeFiExtendedState state, WeFiSettingsData settings, String initFailDesc) throws RemoteException
	{
		send(SdkProtocol.ON_INIT_REPLY_EXTENDED, id, result, state, settings, initFailDesc);
	}

	@Override
	public void onInitReplyBasic(WeFiSdkClientIdentity id, WeANDSFResults result, WeFiBasicState state) throws RemoteException
	{
		send(SdkProtocol.ON_INIT_REPLY_BASIC, id, result, state);
	}

	@Override
	public void onRequestError(WeFiRequests request, WeANDSFResults result) throws RemoteException
	{
		send(SdkProtocol.ON_REQUEST_ERROR, request, result);
	}

	@Override
	public void OnSpeedTestDone(SpeedTestData data) throws RemoteException
	{
		send(SdkProtocol.ON_SPEED_TEST_DONE, data);
	}

	@Override
	public void onWiFiStateChanged(WeFiBasicState state) throws RemoteException
	{
		send(SdkProtocol.ON_WIFI_STATE_CHANGED, state);
	}

	@Override
	public void onWeFiAutoModeChangedExtended(WeFiExtendedState state) throws RemoteException
	{
		send(SdkProtocol.ON_AUTO_MODE_CHANGED, state);
	}

	@Override
	public void onConnectRequestEnded(WeFiConnectEndReason reason, WeFiExtendedState state) throws RemoteException
	{
		send(SdkProtocol.ON_CONNECT_REQUEST_ENDED, reason, state);
	}

	@Override
	public void onPasswordSet(WeFiAPInfo apInfo, WeFiPasswordSetResult result) throws RemoteException
	{
		send(SdkProtocol.ON_PASSWORD_SET, apInfo, result);
	}

	@Override
	public void onApListRefreshed(WeFiExtendedState state) throws RemoteException
	{
		send(SdkProtocol.ON_AP_LIST_REFRESHED, state);
	}

	/**
	 * Sends no values, like ON_UNREGISTER; the code alone tells the client what happened.
	 */
	@Override
	public void onApListRefreshedNoChange() throws RemoteException
	{
		send(SdkProtocol.ON_AP_LIST_NO_CHANGE);
	}

	@Override
	public void onWeFiExtendedStateReceived(WeFiExtendedState state) throws RemoteException
	{
		send(SdkProtocol.ON_EXTENDED_STATE, state);
	}

	@Override
	public void onWeFiSdkServiceVersionReceived(WeFiSdkServiceVersion version) throws RemoteException
	{
		send(SdkProtocol.ON_SERVICE_VERSION, version);
	}

	@Override
	public void onMeasurementRequest(WeFiExtendedState state) throws RemoteException
	{
		send(SdkProtocol.ON_MEASUREMENT_REQUEST, state);
	}

	/**
	 * Sent one-way, so the service's UNREGISTER handling does not wait for the client to take it.
	 */
	@Override
	public void onUnregister() throws RemoteException
	{
		send(SdkProtocol.ON_UNREGISTER);
	}

	@Override
	public void onPrefListUpdate(List<WeFiSpotPreference> spotPreferences) throws RemoteException
	{
		send(SdkProtocol.ON_PREF_LIST_UPDATE, spotPreferences);
	}

	@Override
	public void onGetProfileListResponse(WeFiWifiConfiguration wifiConfiguration) throws RemoteException
	{
		send(SdkProtocol.ON_PROFILE_LIST, wifiConfiguration);
	}

	@Override
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> realms) throws RemoteException
	{
		send(SdkProtocol.ON_REALM_LIST_UPDATE, realms);
	}

	/**
	 * isFresh is boxed into the varargs array and written like the other values.
	 */
	@Override
	public void onWeANDSFSearchResponse(List<WeANDSFSearchResponse> networks, boolean isFresh) throws RemoteException
	{
		send(SdkProtocol.ON_SEARCH_RESPONSE, networks, isFresh);
	}

	/**
	 * The reason can be null, because broadcastInternetResult in SdkService passes null, and it
	 * goes to SdkProtocol.write unchanged.
	 */
	@Override
	public void onInternetSearchEndedExtended(WeFiSearchEndReason reason, WeFiExtendedState state) throws RemoteException
	{
		send(SdkProtocol.ON_INTERNET_SEARCH_ENDED, reason, state);
	}

	@Override
	public void onUGMUpdate(WeFiExtendedState state) throws RemoteException
	{
		send(SdkProtocol.ON_UGM_UPDATE, state);
	}
}
