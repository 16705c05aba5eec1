/*
 * Checks that the gate deciding whether a server-talk conversation may start follows the values in
 * the shared configuration under the server-talk and traffic-reduction paths. Each test first
 * resets every timestamp, interval and packet limit, so no state from an earlier test carries
 * over. The gate reads the connection type and PLMN through lambdas over mutable fields, so a test
 * can switch network mid-way. The gate is also handed to the traffic-reduction factory, whose
 * counters feed the packet-limit checks, and it starts initialised and registered so that each
 * test flips only the condition it probes.
 */
package srvr;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratenor.core.CoreFactory;
import com.bratenor.core.net.trfc.TTrafficReductionLimits;
import com.bratenor.core.net.trfc.WfTrafficReductionFactory;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.hes.TConnType;

import conf.WfConfig;
import conf.WfConfigKeyItf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WfServerTalkerTrafficReductionTest
{
	private static final String TALK = "/wefi/runtime/server_talk";
	private static final String TRFC = "/wefi/runtime/traffic_reduction";
	/**
	 * One minute in milliseconds; the tests express talk timestamps and delays relative to m_now
	 * with it.
	 */
	private static final long MIN = 60000;

	/**
	 * These are read by the lambdas passed to Create on every check, so assigning them after setUp
	 * changes what the next call sees.
	 */
	private TConnType m_connType = TConnType.CNT_WIFI;
	private int m_plmn = 310260;
	private WfServerTalkerTrafficReduction m_gate;
	private long m_now;

	/**
	 * Every value is stored as text through String.valueOf, so numeric and string settings go
	 * through the same write; the key is reopened per value.
	 */
	private static void set(String path, String name, Object value) throws Exception
	{
		WfConfigKeyItf key = WfConfig.GetInstance().CreateByAbsolutePath(path);
		key.Open();
		key.SetString(name, String.valueOf(value));
		key.Close();
	}

	@Before
	public void setUp() throws Exception
	{
		// Taken once so that all timestamps in a test share one reference time.
		m_now = TimeGlobals.GetFactory().LocalTime();
		// Zero means never talked and no server delay, which is the baseline the first assertion
		// of each test relies on.
		for (String name : new String[] {"delay", "delay_timestamp", "failure_delay_timestamp", "srvr_wifi_time", "srvr_cell_time"})
		{
			set(TALK, name, 0);
		}
		set(TALK, "server_talk_force_talk_min_time_secs", 120);
		set(TALK, "server_talk_permitted_cells", "");
		set(TRFC + "/intervals", "srvr_interval_min_time", 5);
		set(TRFC + "/intervals", "srvr_interval_max_time_wifi", 60);
		set(TRFC + "/intervals", "srvr_interval_max_time_cell", 60);
		set(TRFC + "/limits", "packet_limit_wifi", 0);
		set(TRFC + "/counters", "packet_limit_wifi", 0);
		set(TRFC + "/limits", "packet_limit_cell", 0);
		// The PLMN is supplied as a supplier of a supplier; both levels read m_plmn lazily.
		m_gate = WfServerTalkerTrafficReduction.Create(null, () -> m_connType, () -> () -> m_plmn);
		WfTrafficReductionFactory.GetInstance().Init(null, m_gate);
		m_gate.SetInfoAndCacheInitialized(true);
		CoreFactory.SetRegistered(true);
	}

	@Test
	public void answersFollowTheServerTalkConfigValues() throws Exception
	{
		// With every timestamp zeroed and one pending item, the gate allows a talk.
		assertTrue("never talked", m_gate.CanStartServerTalkerConversation("test", 1));
		set(TALK, "srvr_wifi_time", m_now);
		assertFalse("talked just now", m_gate.CanStartServerTalkerConversation("test", 1));
		set(TALK, "srvr_wifi_time", m_now - 10 * MIN);
		// Ten minutes back is past the configured interval, so one pending item is enough again.
		assertTrue("pending items after the minimum time", m_gate.CanStartServerTalkerConversation("test", 1));
		// Zero pending items is refused even once the interval has passed.
		assertFalse("nothing pending", m_gate.CanStartServerTalkerConversation("test", 0));
		set(TALK, "delay", 60 * MIN);
		set(TALK, "delay_timestamp", m_now);
		// A 60-minute delay stamped now is active and refuses a talk even with 5 pending items.
		assertTrue(m_gate.IsServerDelayOn());
		assertFalse("server delay", m_gate.CanStartServerTalkerConversation("test", 5));
	}

	@Test
	public void registrationAndForceTalkOverrideTheDelays() throws Exception
	{
		set(TALK, "delay", 60 * MIN);
		set(TALK, "delay_timestamp", m_now);
		CoreFactory.SetRegistered(false);
		// Unregistered overrides the hour-long delay and the empty queue.
		assertTrue("unregistered", m_gate.CanStartServerTalkerConversation("test", 0));
		m_gate.SetInfoAndCacheInitialized(false);
		// Not initialised refuses regardless of registration.
		assertFalse("not initialised", m_gate.CanStartServerTalkerConversation("test", 0));

		m_gate.SetInfoAndCacheInitialized(true);
		CoreFactory.SetRegistered(true);
		m_gate.SetIsForceTalk(true);
		m_gate.SetLastForceTalkTriggerTime(m_now - 60000);
		// The force minimum is 120 s; a trigger 60000 ms ago is only 60 s back, so the forced talk
		// is still refused.
		assertFalse("forced within the force minimum time", m_gate.CanStartServerTalkerConversation("test", 0));
		m_gate.SetLastForceTalkTriggerTime(m_now - 200000);
		// 200000 ms is 200 s, past the 120 s minimum, so the forced talk goes through despite the
		// active delay.
		assertTrue("forced", m_gate.CanStartServerTalkerConversation("test", 0));
	}

	@Test
	public void packetLimitAndPermittedCellsStopTheTalk() throws Exception
	{
		set(TRFC + "/limits", "packet_limit_wifi", 10);
		WfTrafficReductionFactory.GetInstance().AddToCounter(TTrafficReductionLimits.TRL_PACKET_LIMIT_WIFI, 10);
		// A counter equal to the limit (10 of 10) blocks the talk.
		assertFalse("packet limit", m_gate.CanStartServerTalkerConversation("test", 1));
		set(TRFC + "/limits", "packet_limit_wifi", 11);
		// Raising the limit to 11 leaves one packet of room and lets it through.
		assertTrue(m_gate.CanStartServerTalkerConversation("test", 1));

		m_connType = TConnType.CNT_CELL;
		set(TALK, "srvr_cell_time", m_now - 10 * MIN);
		set(TALK, "server_talk_permitted_cells", "42501;;x;310260");
		// The list holds an empty and a non-numeric entry besides 42501 and 310260; 310260 matches
		// the current PLMN, so the cell is allowed.
		assertTrue("permitted cell", m_gate.CanStartServerTalkerConversation("test", 5));
		m_plmn = 26201;
		// 26201 is not in the list, so 5 pending items on this cell are refused.
		assertFalse("cell not permitted", m_gate.CanStartServerTalkerConversation("test", 5));
		// With 720 pending items the permitted-cell list is not applied.
		assertTrue("many pending items skip the cell check", m_gate.CanStartServerTalkerConversation("test", 720));
		assertTrue(m_gate.GetWasConnectedToCell());
	}

	@Test
	public void firstCallOnCellularChecksTheCellularLimit() throws Exception
	{
		m_connType = TConnType.CNT_CELL;
		set(TRFC + "/limits", "packet_limit_cell", 10);
		WfTrafficReductionFactory.GetInstance().AddToCounter(TTrafficReductionLimits.TRL_PACKET_LIMIT_CELL, 10);
		// On the very first call, made on cellular, a cellular counter at its limit of 10 already
		// refuses.
		assertFalse("cellular packet limit", m_gate.CanStartServerTalkerConversation("test", 1));
	}
}
