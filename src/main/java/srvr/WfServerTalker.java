package srvr;

import android.os.Build;
import android.os.SystemClock;

import com.bratenor.behave.WfBehaviorMgr;
import com.bratenor.core.CoreFactory;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.core.net.trfc.WfTrafficReductionFactory;
import com.bratenor.engine.EngineEventsLstnr;
import com.bratenor.engine.UgmManager;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.logger.WfLog;
import com.bratenor.sdk.common.WeANDSFSearchFilter;
import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.sdk.common.WeFiStatEventsITF;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.TAffinity;
import com.bratenor.types.sys.WfSystemStateMgrItf;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.lang.xcpt.WfException;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import conf.WfConfig;
import conf.WfConfigKeyItf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import wefi.cl.ReqBehaviorV10;
import wefi.cl.SessionData;

/**
 * The engine's conversations with the app's server, which the system property wefi.server names
 * (host:port, plain HTTP; the code keeps no other address). A talk, when the traffic-reduction gate
 * allows it or at once when forced, sends the session data, the behaviour report, the last scan and
 * the user's tags of networks the server does not have yet, and brings back the operator details
 * of the scanned networks the server knows, their ids and which of them may be tagged, and its
 * realm list. The talks run one at a time on the low-priority pool and are told to the observer and to
 * the engine's events. The vicinity search and the UXT uploads go to the same server.
 */
public class WfServerTalker
{
	public static final String PROPERTY = "wefi.server";
	private static final String mModule = "ServerTalker";
	private static final String TALK_PATH = "/wefi/runtime/server_talk";
	private static final Gson GSON = new Gson();

	private final WfServerTalkerTrafficReduction m_gate;
	private final ServerTalkerObserverItf m_observer;
	private final EngineEventsLstnr m_events;
	private final WfBehaviorMgr m_behavior;
	private final UgmManager m_ugm;
	private final Map<Integer, WeFiOpnRealmInfo> m_realms = new TreeMap<>();
	private final List<WeFiStatEventsITF> m_statEvents = new ArrayList<>();
	private ApListManItf m_apMan;

	public WfServerTalker(ServerTalkerObserverItf observer, EngineEventsLstnr events, WfBehaviorMgr behavior, UgmManager ugm,
			WfSystemStateMgrItf systemState) throws WfException
	{
		m_observer = observer;
		m_events = events;
		m_behavior = behavior;
		m_ugm = ugm;
		m_gate = WfServerTalkerTrafficReduction.Create(null, systemState, () -> null);
		m_gate.SetInfoAndCacheInitialized(true);
	}

	/** Once the AP manager runs: the gate gets its limits and intervals, and the first talk is asked. */
	public <T extends ApListManItf & ApMgrInternalItf> void Start(T apMan) throws WfException
	{
		m_apMan = apMan;
		WfTrafficReductionFactory.GetInstance().Init(apMan, m_gate);
		Talk("start");
	}

	/** Talks if the gate allows it now. */
	public void Talk(final String trigger)
	{
		OnTalker(trigger, false);
	}

	/** Talks at once unless a forced talk was within the force minimum time (then the gate decides). */
	public void ForceTalk()
	{
		OnTalker("force", true);
	}

	private void OnTalker(final String trigger, final boolean force)
	{
		if (System.getProperty(PROPERTY) == null)
		{
			WfLog.Info(mModule, "no server set: no talk on " + trigger);
			return;
		}
		new WeFiRunnable(PoolExecutor.LOW_PRIORITY, "ServerTalk")
		{
			@Override
			public void onRun()
			{
				m_gate.SetIsForceTalk(force);
				if (m_gate.CanStartServerTalkerConversation(trigger, m_behavior.NumItems()))
				{
					DoTalk();
					if (force)
					{
						m_gate.SetLastForceTalkTriggerTime(TimeGlobals.GetFactory().LocalTime());
					}
				}
				m_gate.SetIsForceTalk(false);
			}
		}.submitOnThreadPool();
	}

	/** A statistics event for the next report; told as sent once the server took it. */
	public synchronized void AddStatisticsEvent(WeFiStatEventsITF event)
	{
		m_statEvents.add(event);
		m_behavior.AddEvent(WfBehaviorMgr.EVT_STATISTICS, event.getClass().getSimpleName());
	}

	/** A device tag for the next report. */
	public void AddDeviceTag(String tag, int times)
	{
		m_behavior.AddDeviceTag(tag, times);
	}

	private void DoTalk()
	{
		m_events.onServerStateChanged();
		List<WeFiStatEventsITF> statEvents;
		synchronized (this)
		{
			statEvents = new ArrayList<>(m_statEvents);
		}
		ReqBehaviorV10 report = m_behavior.GetReport(TimeGlobals.GetFactory().GmtTime());
		SessionData session = new SessionData();
		session.setApiLevel(Build.VERSION.SDK_INT);
		session.setElapsedRealtime(SystemClock.elapsedRealtime());
		JsonObject request = new JsonObject();
		request.add("session", GSON.toJsonTree(session));
		request.add("report", GSON.toJsonTree(report));
		request.add("scan", GSON.toJsonTree(m_apMan.scanReport()));
		Map<String, TAffinity> tags = m_ugm.unsent();
		request.add("ugm", GSON.toJsonTree(tags));
		try
		{
			JsonObject reply = JsonParser.parseString(Post("/talk", request.toString().getBytes(StandardCharsets.UTF_8))).getAsJsonObject();
			m_observer.ServerTalker_OnConnectResult(true, 0, 0);
			m_behavior.OnReportSent();
			CoreFactory.SetRegistered(true);
			SetTalkTime(m_gate.GetWasConnectedToCell() ? "srvr_cell_time" : "srvr_wifi_time");
			synchronized (this)
			{
				for (WeFiOpnRealmInfo realm : GSON.fromJson(reply.get("realms"), WeFiOpnRealmInfo[].class))
				{
					if (!m_realms.containsKey(realm.getRealmId()))
					{
						m_realms.put(realm.getRealmId(), realm);
					}
				}
				m_statEvents.removeAll(statEvents);
			}
			m_apMan.setOpnDetails(GSON.<Map<String, WeFiOpnInfo>>fromJson(reply.get("opns"), new TypeToken<Map<String, WeFiOpnInfo>>() {}.getType()));
			m_apMan.setWeFiIds(GSON.<Map<String, Long>>fromJson(reply.get("ids"), new TypeToken<Map<String, Long>>() {}.getType()),
					Arrays.asList(GSON.fromJson(reply.get("ugmAllowed"), String[].class)));
			m_ugm.sent(tags);
			m_observer.ServerTalker_OnBehaviourRequestSent(report);
			m_events.onBehaviourRequestSent(reply.get("id").getAsString(), false);
			for (WeFiStatEventsITF event : statEvents)
			{
				m_events.onStatisticEventSent(event);
			}
			m_observer.ServerTalker_OnFinalResult(TServerTalkerResult.STR_SUCCESS);
		} catch (Exception e)
		{
			WfLog.Warn(mModule, "talk failed: " + e);
			m_observer.ServerTalker_OnConnectResult(false, 0, 0);
			SetTalkTime("failure_delay_timestamp");
			m_observer.ServerTalker_OnFinalResult(TServerTalkerResult.STR_FAILURE);
		}
		m_events.onServerStateChanged();
	}

	/** The gate follows these config values. */
	private static void SetTalkTime(String name)
	{
		try
		{
			WfConfigKeyItf key = WfConfig.GetInstance().CreateByAbsolutePath(TALK_PATH);
			key.Open();
			key.SetInt64(name, TimeGlobals.GetFactory().LocalTime());
			key.Close();
		} catch (WfException e)
		{
			WfLog.Err(mModule, "no " + name + ": " + e);
		}
	}

	/** The realm, null when the server named none with that id. */
	public synchronized WeFiOpnRealmInfo GetRealm(int realmId)
	{
		return m_realms.get(realmId);
	}

	public synchronized List<WeFiOpnRealmInfo> GetRealms()
	{
		return new ArrayList<>(m_realms.values());
	}

	/** The server's hotspots for the filter, null when the server cannot be asked. */
	public static ArrayList<WeANDSFSearchResponse> SearchNetworksInVicinity(WeANDSFSearchFilter filter)
	{
		try
		{
			return new ArrayList<>(Arrays.asList(GSON.fromJson(Post("/search", GSON.toJson(filter).getBytes(StandardCharsets.UTF_8)),
					WeANDSFSearchResponse[].class)));
		} catch (Exception e)
		{
			WfLog.Warn(mModule, "search failed: " + e);
			return null;
		}
	}

	/** Posts body to path on the server; its answer. */
	public static String Post(String path, byte[] body) throws IOException
	{
		String server = System.getProperty(PROPERTY);
		if (server == null)
		{
			throw new IOException("no server set (" + PROPERTY + ")");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL("http://" + server + path).openConnection();
		try
		{
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			try (OutputStream out = conn.getOutputStream())
			{
				out.write(body);
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
			{
				throw new IOException(path + ": HTTP " + conn.getResponseCode());
			}
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream())
			{
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; )
				{
					reply.write(buf, 0, n);
				}
			}
			return new String(reply.toByteArray(), StandardCharsets.UTF_8);
		} finally
		{
			conn.disconnect();
		}
	}
}
