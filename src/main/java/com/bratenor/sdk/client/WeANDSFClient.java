/*
 * Client for apps that only init the engine, tag the device and set stay-connected. init checks
 * the key and observer, asks for just two callbacks and hands the rest to WeFiBaseClient. Each
 * request kind keeps one cached callable that is reset on every use. The notify overrides pass
 * service callbacks straight to the single observer. The basic init reply is passed on with a null
 * failure description.
 */
package com.bratenor.sdk.client;

import android.content.Context;

import com.bratenor.sdk.common.WeANDSFCacheDownloadResult;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFNetworkInfo;
import com.bratenor.sdk.common.WeANDSFOperationModeResponse;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiBasicState;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiRequests;

import java.util.List;
import java.util.Objects;

/**
 * The WeANDSF client an app uses to init the engine for itself and to tag the device.
 */
public class WeANDSFClient extends WeFiBaseClient
{
	/**
	 * Bitwise OR of the two callback bits, computed once. This is the whole set of callbacks the
	 * init request asks for.
	 */
	private static final Long FLAGS = WeFiCallbackBitFlags.onInitReplyExtended.getValue()
			| WeFiCallbackBitFlags.onServiceDisconnected.getValue();

	private IWeANDSFClientObserver m_obsrvr;
	private InitCallable m_initClbl;
	private SetTagCallable m_tagClbl;
	private SetStayConnectedStatusCallable m_stayConnectedClbl;

	public void init(Context context, String developerKey, IWeANDSFClientObserver observer, WeANDSFCallingAppInfo appInfo)
			throws WeFiInitInProgressException, WeFiAlreadyInitializedException, WeFiServiceNotInstalledException
	{
		// Both checks run before any field changes, so a null key or observer throws
		// NullPointerException and leaves the client as it was.
		Objects.requireNonNull(developerKey, "given null key");
		m_obsrvr = Objects.requireNonNull(observer, "given null observer");
		// Created on the first init and reset on later ones, for example a retry after a
		// disconnect cleared the initialized flag.
		if (m_initClbl == null)
		{
			m_initClbl = new InitCallable(this, FLAGS);
		}
		else
		{
			m_initClbl.reset(this, FLAGS);
		}
		// Always passes false for forceToDownloadCacheFiles. The base init only logs that flag.
		super.init(context, developerKey, m_initClbl, appInfo, false);
	}

	/** Tags the device in the engine's reports. */
	public void setTag(String tag) throws WeFiNotInitializedException, WeFiInvalidClientException
	{
		// Same reuse pattern as init: one SetTagCallable per client, with its tag replaced on each
		// call.
		if (m_tagClbl == null)
		{
			m_tagClbl = new SetTagCallable(this, tag);
		}
		else
		{
			m_tagClbl.reset(this, tag);
		}
		// Throws WeFiNotInitializedException before an OK init reply, and
		// WeFiInvalidClientException when the binder is gone or the send fails.
		executeRemoteRequest(m_tagClbl);
	}

	/**
	 * The abstract base method declares no checked exceptions, so failures are caught here. They
	 * reach the observer as a request error with a null request and GENERAL_ERROR.
	 */
	@Override
	public void setStayConnectedStatus(boolean status)
	{
		try
		{
			if (m_stayConnectedClbl == null)
			{
				m_stayConnectedClbl = new SetStayConnectedStatusCallable(this, status);
			}
			else
			{
				m_stayConnectedClbl.reset(this, status);
			}
			executeRemoteRequest(m_stayConnectedClbl);
		} catch (WeFiNotInitializedException | WeFiInvalidClientException e)
		{
			m_obsrvr.OnRequestError(null, WeANDSFResults.GENERAL_ERROR);
		}
	}

	@Override
	protected void notifyOnInitReplyExtended(WeANDSFResults res, WeFiExtendedState state, String initFailDesc)
	{
		// Runs for every extended init reply, OK or refused. The base has already set the
		// initialized flag from the result, so isInitialized agrees with res.
		m_obsrvr.onInitReply(res, state, initFailDesc);
	}

	@Override
	protected void notifyOnInitReplyBasic(WeANDSFResults res, WeFiBasicState state)
	{
		m_obsrvr.onInitReply(res, state, null);
	}

	@Override
	protected void notifyOnRequestError(WeFiRequests request, WeANDSFResults result)
	{
		m_obsrvr.OnRequestError(request, result);
	}

	@Override
	protected void notifyOnUnregister()
	{
		// The base cleared the initialized flag before this call, so requests made from the
		// observer's onUnregister throw WeFiNotInitializedException.
		m_obsrvr.onUnregister();
	}

	@Override
	protected void notifyOnServiceDisconnected()
	{
		m_obsrvr.onServiceDisconnected();
	}

	@Override
	protected void notifyOnGetOperationModeResponse(WeANDSFOperationModeResponse response)
	{
		m_obsrvr.onGetOperationModeResponse(response);
	}

	@Override
	protected void notifyOnPrioritizeNetworksResponse(List<WeANDSFNetworkInfo> networks)
	{
		m_obsrvr.onPrioritizeNetworksResponse(networks);
	}

	@Override
	protected void notifyOnWeANDSFSearchResponse(List<WeANDSFSearchResponse> networks, boolean isFresh)
	{
		m_obsrvr.onWeANDSFSearchResponse(networks, isFresh);
	}

	@Override
	protected void notifyOnWeANDSFCountResponse(int count, boolean isFresh)
	{
		m_obsrvr.onWeANDSFCountResponse(count, isFresh);
	}

	@Override
	protected void notifyOnCacheUpdateCompleteResponse(WeANDSFCacheDownloadResult result)
	{
		m_obsrvr.onCacheUpdateComplete(result);
	}

	@Override
	protected void notifyOnRealmListUpdate(List<WeFiOpnRealmInfo> realms)
	{
		m_obsrvr.OnRealmListUpdate(realms);
	}
}
