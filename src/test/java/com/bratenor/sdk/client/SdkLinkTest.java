/*
 * setUp installs a SingleServiceContext whose commands record into m_engine, builds SdkService,
 * and routes bindService for the service's intent to the binder returned by its own onBind. It
 * also empties the service's client registry, so every test starts unregistered. Tests call init
 * with a key that fails verification, can register the client by hand as InitAction would, and
 * then issue requests. Draining UiClientLink delivers the queued callbacks to a proxy observer
 * that logs every call into m_observed. The assertions compare, in order, what reached the engine
 * and what reached the observer.
 */
package com.bratenor.sdk.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.SdkCallbackProxy;
import com.bratenor.engine.sdk.SdkCertificateInfo;
import com.bratenor.engine.sdk.SdkClient;
import com.bratenor.engine.sdk.SdkService;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiVoipCallEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cache.findwifi.WfFindWifiException;

/**
 * A client bound to SdkService: init behind the key check, the requests a registered client makes
 * and the callbacks they bring back.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkLinkTest
{
	/** What reached the engine's commands. */
	private final List<String> m_engine = Collections.synchronizedList(new ArrayList<>());
	/** What reached the client's observer: method name and arguments. */
	private final List<String> m_observed = Collections.synchronizedList(new ArrayList<>());

	private Application m_app;
	/**
	 * Kept so the test can check whether the service stopped itself.
	 */
	private ServiceController<SdkService> m_svc;
	private WeFiLowLevelClient m_clnt;

	/**
	 * Every override records its call in m_engine, except the two offline-cache commands, which
	 * throw WfFindWifiException so the client receives onRequestError.
	 */
	private class EngineCmds extends ServiceCmds
	{
		@Override
		public void setWiFi(boolean on) { m_engine.add("setWiFi " + on); }

		@Override
		public void setAutoMode(boolean on) { m_engine.add("setAutoMode " + on); }

		@Override
		public void notifyStayConnectedEvent(WeFiStayConnectedEvent event) { m_engine.add("stayConnected " + event); }

		@Override
		public void notifySpocDisplayed() { m_engine.add("spocDisplayed"); }

		@Override
		public void getProfilesList(IWeANDSFCallback cb) { m_engine.add("profilesList"); }

		@Override
		public void notifyVoipCallEvent(WeFiVoipCallEvent event) { m_engine.add("voip " + event); }

		@Override
		public void ForceServerTalk() { m_engine.add("forceServerTalk"); }

		@Override
		public void saveAPstoOfflineCache() throws WfFindWifiException
		{
			// This reason reaches the observer as USER_CACHE_OFFLINE_ERROR.
			throw new WfFindWifiException(WfFindWifiException.Reason.FWR_USER_CACHE_ERROR, "user cache");
		}

		@Override
		public void cleanOfflineCache() throws WfFindWifiException
		{
			// This reason reaches the observer as GENERAL_ERROR.
			throw new WfFindWifiException(WfFindWifiException.Reason.FWR_GENERAL_ERROR, "general");
		}
	}

	@Before
	public void setUp() throws Exception
	{
		m_app = RuntimeEnvironment.getApplication();
		final WeFiCmds cmds = new EngineCmds();
		SingleWeFiApp.init(m_app, new SingleServiceContext()
		{
			@Override
			public WeFiCmds cmds()
			{
				return cmds;
			}
		});
		m_svc = Robolectric.buildService(SdkService.class).create();
		Intent intent = new Intent(m_app, SdkService.class);
		// Binding to this intent yields the service's own binder, so the client and the service
		// talk inside the test process.
		shadowOf(m_app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(m_app, SdkService.class),
				m_svc.get().onBind(intent));
		m_clnt = new WeFiLowLevelClient();
		// Clearing the registry means only clients registered by this test are counted.
		SdkService.events().sdkClnts().all().clear();
	}

	private void init(String key) throws Exception
	{
		// The dynamic proxy records each callback as the method name followed by its arguments, if
		// there are any.
		IWeFiLowLevelObserver observer = (IWeFiLowLevelObserver) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] {IWeFiLowLevelObserver.class}, (p, m, args) -> {
					m_observed.add(m.getName() + (args == null ? "" : " " + Arrays.toString(args)));
					return null;
				});
		m_clnt.init(m_app, key, observer);
		// Idling the main looper completes the bind and the init request; draining then delivers
		// the callbacks queued for the observer.
		shadowOf(Looper.getMainLooper()).idle();
		UiClientLink.drain();
	}

	/** What InitAction does once a key is valid: registers the client and replies OK. */
	private void registerAsInitActionDoes() throws Exception
	{
		// The identity uses the low-level client's callback flags, so the client registered here
		// receives the same callbacks as a real one.
		WeFiSdkClientIdentity id = new WeFiSdkClientIdentity(WeFiLowLevelClient.LowLevelCallbackFlags);
		// The callback proxy wraps the client's own callback binder, so replies sent through the
		// SdkClient reach the test's observer.
		SdkClient clnt = new SdkClient(new SdkCallbackProxy(m_clnt.m_callbackBinder), new SdkCertificateInfo("key"),
				new WeFiSdkClientVersion(), new WeANDSFCallingAppInfo("1", 1, m_app.getPackageName()));
		SdkService.events().sdkClnts().addCallback(id, clnt);
		// The OK reply carries the service's current state, which leaves the client initialised.
		clnt.callback().onInitReplyExtended(id, WeANDSFResults.OK, SdkService.events().state(), null, null);
		// The init callbacks are cleared so later assertions see only what the requests bring
		// back.
		m_observed.clear();
	}

	private static WeFiAPInfo ap(String ssid)
	{
		// The SSID comes first, then nulls and zeros in CREATOR read order, then five ints set to
		// -1.
		Parcel p = Parcel.obtain();
		p.writeString(ssid);
		p.writeByteArray(null);
		p.writeString(null);
		p.writeString(null);
		p.writeLong(0);
		p.writeDouble(0);
		p.writeInt(0);
		p.writeInt(0);
		p.writeInt(0);
		p.writeInt(0);
		for (int i = 0; i < 5; i++)
		{
			p.writeInt(-1);
		}
		p.setDataPosition(0);
		WeFiAPInfo info = WeFiAPInfo.CREATOR.createFromParcel(p);
		p.recycle();
		return info;
	}

	private boolean observed(String prefix)
	{
		// Iterating a synchronized list needs its lock held, because callbacks may append from
		// other threads.
		synchronized (m_observed)
		{
			for (String s : m_observed)
			{
				if (s.startsWith(prefix))
				{
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void initWithAKeyThatDoesNotVerifyIsRefusedAndRequestsStayLocked() throws Exception
	{
		// Both approval files exist, so init gets as far as the key check, which fails with
		// GENERAL_ERROR and "Wrong Key" and registers no client.
		SingleWeFiApp.createEulaFile(m_app, true);
		SingleWeFiApp.createPrivacyPolicyFile(m_app, true);
		init("not-a-valid-key");

		assertEquals(Collections.singletonList("onInitReply [GENERAL_ERROR, null, Wrong Key]"), m_observed);
		assertTrue(SdkService.events().sdkClnts().all().isEmpty());
		try
		{
			// A refused client must throw WeFiNotInitializedException before sending anything; if
			// the call returns, the test fails.
			m_clnt.turnWiFiOn();
			throw new AssertionError("a refused client sent a request");
		} catch (WeFiNotInitializedException expected)
		{
		}
	}

	@Test
	public void initWhenTheEngineMayNotRunRepliesTheMappedFailure() throws Exception
	{
		// Without the approval files the reply is EULA_NOT_ACCEPTED, before the key is ever
		// checked.
		init("not-a-valid-key");

		assertEquals(Collections.singletonList("onInitReply [EULA_NOT_ACCEPTED, null, EULA not accepted]"), m_observed);
	}

	@Test
	public void requestsOfARegisteredClientReachTheEngineAndCallBack() throws Exception
	{
		init("not-a-valid-key");
		registerAsInitActionDoes();

		m_clnt.turnWiFiOn();
		m_clnt.turnWiFiOff();
		m_clnt.turnAutoModeOn();
		m_clnt.turnAutoModeOff();
		// connect, connectWithPassword, scanRefresh and the queries are answered by callbacks
		// alone, and none of them appears in m_engine.
		m_clnt.connect(ap("Cafe"));
		m_clnt.connectWithPassword(ap("Home"), "secret");
		m_clnt.scanRefresh();
		m_clnt.getWeFiExtendedState();
		m_clnt.getWeFiSdkServiceVersion();
		m_clnt.getMeasurementRequest();
		m_clnt.ForceServerTalk();
		// true reaches the engine as the SCE_START event.
		m_clnt.setStayConnectedStatus(true);
		// Delivers the earlier requests' callbacks before the client quits and unregisters.
		UiClientLink.drain();
		m_clnt.QuitWeFi();
		m_clnt.Unregister();
		UiClientLink.drain();

		assertEquals(Arrays.asList("setWiFi true", "setWiFi false", "setAutoMode true", "setAutoMode false", "forceServerTalk", "stayConnected SCE_START"),
				m_engine);
		for (String cb : new String[] {"onWiFiStateChanged", "onWeFiAutoModeChanged", "onConnectRequestEnded", "onPasswordSet",
				"onWeFiExtendedStateReceived", "onWeFiSdkServiceVersionReceived", "onMeasurementRequest", "onUnregister"})
		{
			assertTrue(cb + " in " + m_observed, observed(cb));
		}
		assertTrue(m_observed.toString(), observed("onApListRefreshed"));
		// QuitWeFi makes the service stop itself.
		assertTrue(m_observed.toString() + m_engine, shadowOf(m_svc.get()).isStoppedBySelf());
		// Unregister removes the client from the registry.
		assertTrue(SdkService.events().sdkClnts().all().isEmpty());
	}

	@Test
	public void internalCommandsDispatchAndOfflineCacheErrorsCallBack() throws Exception
	{
		init("not-a-valid-key");
		registerAsInitActionDoes();

		// VOIP_CALL_START reaches the engine as the VOIP_START event.
		for (WeFiInternalCmds cmd : new WeFiInternalCmds[] {WeFiInternalCmds.NOTIFY_SPOC_DISPLAYED, WeFiInternalCmds.GET_PROFILE_LIST,
				WeFiInternalCmds.VOIP_CALL_START, WeFiInternalCmds.SAVE_APS_TO_OFFLINE_CACHE, WeFiInternalCmds.CLEAN_OFFLINE_CACHE})
		{
			// Each internal command is sent through executeRemoteRequest wrapped in an
			// InternalCmdCallable.
			m_clnt.executeRemoteRequest(new InternalCmdCallable(m_clnt, cmd));
		}
		UiClientLink.drain();

		// Only the three commands that do not throw reach the engine, in the order they were sent.
		assertEquals(Arrays.asList("spocDisplayed", "profilesList", "voip VOIP_START"), m_engine);
		// Each failing cache command produces exactly one onRequestError carrying its WeFiRequests
		// code and the mapped reason, and nothing else is observed.
		assertEquals(Arrays.asList("onRequestError [" + WeFiRequests.SAVE_APS_TO_OFFLINE_CACHE + ", USER_CACHE_OFFLINE_ERROR]",
				"onRequestError [" + WeFiRequests.CLEAN_OFFLINE_CACHE + ", GENERAL_ERROR]"), m_observed);
	}
}
