/*
 * Receives every SDK client request as a binder transaction, decodes its values with
 * SdkProtocol.read and dispatches by code. Init builds an InitAction with a new SdkCallbackProxy.
 * Setting calls run synchronously and write a reply. Every other request runs only for a client
 * found by its callback binder, either as an engine action or on the SDK task pool. Answers go
 * back through the clients' callbacks, gated by the level flags in their identity. The static
 * broadcast methods push freshly built state to every subscribed client, through one static
 * SdkEventsHandler that all of these share.
 */
package com.bratenor.engine.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.bratenor.engine.Engine;
import com.bratenor.engine.ServiceCmds;
import com.bratenor.engine.logic.SingleServiceContext;
import com.bratenor.engine.sdk.action.InternalCmdAction;
import com.bratenor.engine.sdk.action.SetDeviceTagAction;
import com.bratenor.engine.sdk.action.TurnAutoOffAction;
import com.bratenor.engine.sdk.action.TurnAutoOnAction;
import com.bratenor.engine.sdk.action.InitAction;
import com.bratenor.engine.sdk.callback.BroadcastRunnable;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.sdk.client.SdkProtocol;
import com.bratenor.sdk.common.IWeANDSFCallback;
import com.bratenor.sdk.common.IWefiSettingChanger;
import com.bratenor.sdk.common.WeANDSFCallingAppInfo;
import com.bratenor.sdk.common.WeANDSFResults;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiCallbackBitFlags;
import com.bratenor.sdk.common.WeFiConnectEndReason;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiInternalCmds;
import com.bratenor.sdk.common.WeFiPasswordSetResult;
import com.bratenor.sdk.common.WeFiRequests;
import com.bratenor.sdk.common.WeFiSdkClientIdentity;
import com.bratenor.sdk.common.WeFiSdkClientVersion;
import com.bratenor.sdk.common.WeFiSdkServiceVersion;
import com.bratenor.sdk.common.WeFiSpocButton;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiStayConnectedEvent;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.types.Ssid;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import srvr.WfServerTalker;

/**
 * The engine's service for SDK clients, in the engine process. A started service brings up the
 * engine process's app; a bound one takes the clients' requests (SdkProtocol). Only init is taken
 * from a client that is not registered; InitAction registers a client once its key is valid.
 */
public class SdkService extends Service
{
	public static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);

	/**
	 * Read only for the start log line; the service behaves the same either way.
	 */
	public static final String EXTRA_AUTO_START_AT_BOOT = "autoStartAtBoot";

	/**
	 * Static so the broadcast methods, events() and every service instance share one client
	 * registry.
	 */
	private static final SdkEventsHandler s_events = new SdkEventsHandler();

	private final Binder m_binder = new SdkBinder();

	/** The SDK side of the engine process: the registered clients and their state. */
	public static SdkEventsHandler events()
	{
		return s_events;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		// The app is initialised here only when no other part of the process has already set it
		// up.
		if (SingleWeFiApp.getInstance() == null)
		{
			SingleWeFiApp.init(this, new SingleServiceContext());
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// The intent is null when the system restarts a sticky service, hence the check;
		// START_STICKY asks for that restart after the process is killed.
		LOG.i("SdkService started, autoStartAtBoot=", intent != null && intent.getBooleanExtra(EXTRA_AUTO_START_AT_BOOT, false));
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return m_binder;
	}

	private class SdkBinder extends Binder
	{
		@Override
		protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
		{
			// Codes outside the request range, from INIT to SPOC_CLICKED, go to Binder's own
			// handling, which answers standard transactions and otherwise returns false.
			if (code < SdkProtocol.INIT || code > SdkProtocol.SPOC_CLICKED)
			{
				return super.onTransact(code, data, reply, flags);
			}
			// Every request carries the caller's callback binder first; the values after it depend
			// on the code.
			Object[] v = SdkProtocol.read(data);
			IBinder clntBinder = (IBinder) v[0];
			if (code == SdkProtocol.INIT)
			{
				// The init layout is binder, identity as a Long, key, client version and app info.
				// The InitAction runs on its pool, and the transaction returns true at once.
				new InitAction(new SdkCallbackProxy(clntBinder), new WeFiSdkClientIdentity((Long) v[1]), s_events, (String) v[2],
						(WeFiSdkClientVersion) v[3], (WeANDSFCallingAppInfo) v[4]).submitOnThreadPool();
				return true;
			}
			// Found by comparing binders, so a client is known by the callback it registered with;
			// the result is null when none matches.
			WeFiSdkClientIdentity id = s_events.sdkClnts().find(clntBinder);
			// Handled before the null check because setting has to write the refusal into the
			// reply itself.
			if (code == SdkProtocol.SETTING)
			{
				setting(id, v, reply);
				return true;
			}
			if (id == null)
			{
				LOG.w("request ", code, " from a client that is not registered: refused");
				// A refused request gets no reply but still returns true, so the binder treats it
				// as handled.
				return true;
			}
			request(code, id, s_events.sdkClnts().get(id).callback(), v);
			return true;
		}
	}

	/** Runs a setting changer method of the engine for a registered client; replies 0 when refused. */
	private static void setting(WeFiSdkClientIdentity id, Object[] v, Parcel reply)
	{
		// reply is null for a one-way call; then nothing can be written and the call simply ends.
		if (id == null || reply == null)
		{
			LOG.w("setting call from a client that is not registered: refused");
			if (reply != null)
			{
				reply.writeInt(0);
			}
			return;
		}
		// Value 1 is the method name and the rest are its arguments; for example, values [binder,
		// name, a, b] give two arguments.
		String name = (String) v[1];
		Object[] args = Arrays.copyOfRange(v, 2, v.length);
		try
		{
			IWefiSettingChanger changer = SingleServiceContext.settingChanger();
			for (Method m : IWefiSettingChanger.class.getMethods())
			{
				// Matched by name and argument count only. Among overloads with the same count,
				// the first in getMethods order wins, and that order is not specified.
				if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
				{
					// Arguments of the wrong type make invoke throw, which ends in the refusal
					// below.
					Object res = m.invoke(changer, args);
					// A success is 1 followed by the method's result, which is null for a void
					// method; a failure is a lone 0.
					reply.writeInt(1);
					reply.writeValue(res);
					return;
				}
			}
			LOG.w("no setting method ", name);
		} catch (Exception e)
		{
			LOG.e("setting ", name, " failed: ", e);
		}
		reply.writeInt(0);
	}

	private void request(final int code, final WeFiSdkClientIdentity id, final IWeANDSFCallback cb, final Object[] v)
	{
		// These four codes go straight to their own actions. The auto mode broadcast is submitted
		// alongside and reads the state whenever it runs.
		switch (code)
		{
		case SdkProtocol.TURN_AUTO_ON:
			new TurnAutoOnAction().submitOnThreadPool();
			broadcastAutoMode();
			return;
		case SdkProtocol.TURN_AUTO_OFF:
			new TurnAutoOffAction().submitOnThreadPool();
			broadcastAutoMode();
			return;
		case SdkProtocol.INTERNAL_CMD:
			new InternalCmdAction((WeFiInternalCmds) v[1], cb).submitOnThreadPool();
			return;
		case SdkProtocol.SET_TAG:
			new SetDeviceTagAction((String) v[1]).submitOnThreadPool();
			return;
		default:
			break;
		}
		// Every other code runs on the SDK task pool under a name such as SdkRequest12 for code
		// 12.
		new WeFiRunnable(PoolExecutor.SDK_TASKS, "SdkRequest" + code)
		{
			@Override
			public void onRun() throws Exception
			{
				onRequest(code, id, cb, v);
			}
		}.submitOnThreadPool();
	}

	/** A request of a registered client, on the SDK task pool. */
	private void onRequest(int code, WeFiSdkClientIdentity id, IWeANDSFCallback cb, Object[] v) throws RemoteException
	{
		WiFiCommands wifi = OsObjects.factory().wifiCmds();
		switch (code)
		{
		case SdkProtocol.TURN_WIFI_ON:
		case SdkProtocol.TURN_WIFI_OFF:
			SingleServiceContext.getInstance().cmds().setWiFi(code == SdkProtocol.TURN_WIFI_ON);
			broadcastWiFiState();
			break;
		case SdkProtocol.UNREGISTER:
			// Removed before the callback, so the client is dropped even when telling it fails.
			s_events.sdkClnts().remove(id);
			cb.onUnregister();
			break;
		case SdkProtocol.CONNECT:
		case SdkProtocol.CONNECT_WITH_PASSWORD:
			WeFiAPInfo ap = (WeFiAPInfo) v[1];
			// Only CONNECT_WITH_PASSWORD carries a password, in value 2; plain CONNECT connects
			// without one.
			String pswd = code == SdkProtocol.CONNECT_WITH_PASSWORD ? (String) v[2] : null;
			boolean ok = wifi.connect(new Ssid(ap.getSSID()), encMode(ap, pswd), pswd, null);
			// The password result mirrors connect's return value, and it is sent only when a
			// password was given and the client asked for it.
			if (pswd != null && wants(id, WeFiCallbackBitFlags.onPasswordSet))
			{
				cb.onPasswordSet(ap, ok ? WeFiPasswordSetResult.PASSWORD_SAVED : WeFiPasswordSetResult.PASSWORD_NOT_SAVED);
			}
			if (wants(id, WeFiCallbackBitFlags.onConnectRequestEnded))
			{
				cb.onConnectRequestEnded(ok ? WeFiConnectEndReason.CONNECT_STARTED : WeFiConnectEndReason.CONNECT_REFUSED, s_events.state());
			}
			break;
		case SdkProtocol.SCAN_REFRESH:
			// A false from scan is reported as a list with no change.
			if (wifi.scan())
			{
				if (wants(id, WeFiCallbackBitFlags.onApListRefreshed))
				{
					cb.onApListRefreshed(s_events.state());
				}
			}
			else if (wants(id, WeFiCallbackBitFlags.onApListRefreshedNoChange))
			{
				cb.onApListRefreshedNoChange();
			}
			break;
		case SdkProtocol.SERVICE_VERSION:
			if (wants(id, WeFiCallbackBitFlags.onWeFiSdkServiceVersionReceived))
			{
				cb.onWeFiSdkServiceVersionReceived(new WeFiSdkServiceVersion());
			}
			break;
		case SdkProtocol.EXTENDED_STATE:
			if (wants(id, WeFiCallbackBitFlags.onWeFiExtendedStateReceived))
			{
				cb.onWeFiExtendedStateReceived(s_events.state());
			}
			break;
		case SdkProtocol.MEASUREMENT_REQUEST:
			// Traffic is read only when there is an engine context; the reply below goes out
			// either way.
			if (Engine.EngineContext.getEngineContext() != null)
			{
				Engine.EngineContext.getEngineContext().readInterfaceTrafficInfo();
			}
			// Unlike the other replies, this one is not gated by the client's flags.
			cb.onMeasurementRequest(s_events.state());
			break;
		case SdkProtocol.FORCE_SERVER_TALK:
			SingleServiceContext.getInstance().cmds().ForceServerTalk();
			break;
		case SdkProtocol.QUIT:
			LOG.i("quit requested by ", id);
			// The listener gets the state before Engine.stop, so it sees the engine as it was; the
			// service stops itself last.
			if (Engine.eventsLstnr() != null)
			{
				Engine.eventsLstnr().onQuit(s_events.state());
			}
			Engine.stop();
			stopSelf();
			break;
		case SdkProtocol.SET_STAY_CONNECTED:
			SingleServiceContext.getInstance().cmds().notifyStayConnectedEvent(
					(Boolean) v[1] ? WeFiStayConnectedEvent.SCE_START : WeFiStayConnectedEvent.SCE_END);
			break;
		case SdkProtocol.SET_USER_PREFERENCE:
			((ServiceCmds) SingleServiceContext.getInstance().cmds()).setUserPreference((WeFiSpotPreference) v[1]);
			break;
		case SdkProtocol.SEARCH_NETWORKS_IN_VICINITY:
			// The server's hotspots; without an answer from the server the search fails.
			ArrayList<WeANDSFSearchResponse> found = WfServerTalker.SearchNetworksInVicinity((WeANDSFSearchFilter) v[1]);
			if (found == null)
			{
				cb.onRequestError(WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, WeANDSFResults.GENERAL_ERROR);
			}
			else
			{
				cb.onWeANDSFSearchResponse(found, true);
			}
			break;
		case SdkProtocol.SAVE_REALM_CREDENTIALS:
			SingleServiceContext.getInstance().cmds().saveRealmCredentials((Integer) v[1], (String) v[2], (String) v[3], (Boolean) v[4]);
			break;
		case SdkProtocol.SET_ACCEPT_TERMS_AUTO_LOGIN:
			SingleServiceContext.getInstance().cmds().setAcceptTermsAutoLogin((Integer) v[1], (Boolean) v[2]);
			break;
		case SdkProtocol.SET_UGM_TAG:
			((ServiceCmds) SingleServiceContext.getInstance().cmds()).setUgmTag((String) v[1], (WeFiUgmDomain) v[2]);
			break;
		case SdkProtocol.SPOC_CLICKED:
			SingleServiceContext.getInstance().cmds().notifySpocClicked((WeFiSpocButton) v[1]);
			break;
		default:
			LOG.w("unknown request ", code);
		}
	}

	/**
	 * For example, level flags 0b0110 and a flag value 0b0100 share a bit, so the client wants
	 * that callback; with a flag value of 0b1000 it does not.
	 */
	private static boolean wants(WeFiSdkClientIdentity id, WeFiCallbackBitFlags flag)
	{
		return (id.levelFlags() & flag.getValue()) != 0;
	}

	/** The access point's encryption when it names one, else open without a password and WPA-PSK with one. */
	private static TEncMode encMode(WeFiAPInfo ap, String pswd)
	{
		for (TEncMode mode : TEncMode.values())
		{
			if (mode.name().equals(ap.getEncType()))
			{
				return mode;
			}
		}
		// For example, an encryption type that matches no name gives ENC_WPA_PSK when a password
		// is given and ENC_NONE without one.
		return pswd == null ? TEncMode.ENC_NONE : TEncMode.ENC_WPA_PSK;
	}

	/** Tells the subscribed clients the engine's internet test result, in its state. */
	public static void broadcastInternetResult()
	{
		// No end reason is known here, so null goes in its place and the result travels inside the
		// state.
		broadcast(WeFiCallbackBitFlags.onInternetSearchEndedExtended, (cb, state) -> cb.onInternetSearchEndedExtended(null, state));
	}

	/** Tells the subscribed clients that Wi-Fi changed, with the engine's state. */
	public static void broadcastWiFiState()
	{
		broadcast(WeFiCallbackBitFlags.onWiFiStateChanged, IWeANDSFCallback::onWiFiStateChanged);
	}

	/** Tells the subscribed clients of a scan, with the engine's state. */
	public static void broadcastApList()
	{
		broadcast(WeFiCallbackBitFlags.onApListRefreshed, IWeANDSFCallback::onApListRefreshed);
	}

	/** Tells the clients that take affinity changes that the user's tag was taken, and whether it was kept. */
	public static void broadcastUgmUpdate(final boolean kept)
	{
		// Filtered by the affinity flag but answered with onUGMUpdate. The state is built anew for
		// each client, so setting the success flag on it touches no other client.
		broadcast(WeFiCallbackBitFlags.onApAffinityChanged, (cb, state) -> {
			state.setUgmSuccess(kept);
			cb.onUGMUpdate(state);
		});
	}

	private static void broadcastAutoMode()
	{
		broadcast(WeFiCallbackBitFlags.onWeFiAutoModeChangedExtended, IWeANDSFCallback::onWeFiAutoModeChangedExtended);
	}

	/**
	 * Lets the broadcast methods pass method references and lambdas whose calls throw
	 * RemoteException.
	 */
	private interface StateCallback
	{
		void call(IWeANDSFCallback cb, WeFiExtendedState state) throws RemoteException;
	}

	/** Hands the engine's state to each client subscribed to flag, on the SDK task pool. */
	private static void broadcast(final WeFiCallbackBitFlags flag, final StateCallback callback)
	{
		new BroadcastRunnable(s_events.sdkClnts())
		{
			@Override
			protected WeFiCallbackBitFlags matchingCallback()
			{
				return flag;
			}

			@Override
			public void activate(SdkClient clnt, WeFiSdkClientIdentity identity) throws RemoteException
			{
				// The state is built once per client inside activate, so each client gets its own
				// object, read at the moment that client is reached.
				callback.call(clnt.callback(), s_events.state());
			}
		}.submitOnThreadPool();
	}
}
