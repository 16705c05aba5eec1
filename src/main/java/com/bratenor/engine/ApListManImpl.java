/*
 * Tracks the last Wi-Fi scan and picks connections from it. onScan replaces the access-point list
 * and rebuilds the per-BSSID encryption and level maps and the saved-SSID set, and every other
 * query reads those under the same lock. pickNext and spocAp filter the list through candidate and
 * choose by signal level; pickNext remembers tried SSIDs until RestartIteration clears them.
 * Server data (ids, UGM permissions, OPN details) and the active BSSID arrive through setters and
 * outlive scans, and captive or affinity changes are written back to the AP cache handed in with
 * the latest scan.
 */
package com.bratenor.engine;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;

import com.bratenor.core.ConnPickerItemItf;
import com.bratenor.core.impl.AccessPoint;
import com.bratenor.core.impl.ApMgrInternalItf;
import com.bratenor.core.type.TConnPickerItemType;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.prefs.WeFiPrefsDefaults;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiProfileStatus;
import com.bratenor.sdk.common.WeFiUgmStatus;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.bratenor.util.types.Ssid;
import com.bratenor.wefi.utils.WifiMask;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import cache.ApCacheItf;

import wefi.cl.ScanReqInfo;

/**
 * The engine's AP manager: keeps the access points of the last scan (details restored from and
 * kept in the AP cache) and the user's spot preferences, knows the connected one, and picks the
 * next network to connect: the strongest one with a saved profile, or an open one when open
 * networks are approved, never a blacklisted or skipped one, each tried once per iteration. While connected,
 * only another network stronger than the connected one is picked.
 */
public class ApListManImpl implements ApListManItf, ApMgrInternalItf
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.Engine);

	/**
	 * Replaced by a fresh list on each scan and never changed afterwards, so the list apList hands
	 * out stays as it was.
	 */
	private List<AccessPointItf> m_aps = Collections.emptyList();
	/**
	 * Cleared and refilled on every scan, like m_levels, so the keys of both are exactly the
	 * BSSIDs in m_aps.
	 */
	private final Map<Bssid, TEncMode> m_encModes = new HashMap<>();
	private final Map<Bssid, Integer> m_levels = new HashMap<>();
	private final Set<Ssid> m_saved = new HashSet<>();
	/**
	 * SSIDs already returned by pickNext; scans do not clear it, only RestartIteration does.
	 */
	private final Set<Ssid> m_tried = new HashSet<>();
	private final Map<String, WeFiOpnInfo> m_opns = new HashMap<>();
	private final Map<String, Long> m_weFiIds = new HashMap<>();
	private final Set<String> m_ugmAllowed = new HashSet<>();
	/**
	 * Held in memory only, for the life of this manager.
	 */
	private final Set<Ssid> m_spocDeclined = new HashSet<>();
	private Bssid m_activeBssid;
	/**
	 * Set only by onScan, so setCaptive and setAffinity need a scan to have arrived first.
	 */
	private ApCacheItf m_cache;
	/**
	 * Built when the manager is constructed, so the app's home directory must already be available
	 * then.
	 */
	private final SpotPreferences m_prefs = new SpotPreferences(new File(SingleWeFiApp.getInstance().getHomeDir(), "spotPreferences.json"));

	/**
	 * Takes a new scan: the results and the saved profiles at that time. Each access point's
	 * details come from the AP cache, its affinity from the user's tag; the cache counts the scans
	 * it was seen in.
	 */
	public synchronized void onScan(List<ScanResult> results, List<WifiConfiguration> savedProfiles, ApCacheItf cache, UgmManager ugm)
	{
		List<AccessPointItf> aps = new ArrayList<>();
		m_cache = cache;
		m_encModes.clear();
		m_levels.clear();
		for (ScanResult res : results)
		{
			// Results with no BSSID or with a null or empty SSID (hidden networks) are left out of
			// the list and of both maps.
			if (res.BSSID == null || res.SSID == null || res.SSID.isEmpty())
			{
				continue;
			}
			Bssid bssid = Bssid.FromString(res.BSSID);
			AccessPoint ap = new AccessPoint(bssid, new Ssid(res.SSID));
			ap.SetOpnDetails(m_opns.get(res.SSID));
			// Cached details are restored first; the user's tag, when there is one, then overrides
			// the cached affinity.
			cache.RestoreDetails(ap);
			TAffinity tag = ugm.tagOf(res.SSID);
			if (tag != null)
			{
				ap.SetAffinity(tag);
			}
			// One more scan in which this AP was seen: an AP counted 3 times is stored with 4, the
			// count spocAp compares to its minimum.
			cache.UpdateAp(ap, cache.GetHitCount(ap) + 1);
			aps.add(ap);
			m_encModes.put(bssid, encModeOf(res.capabilities));
			m_levels.put(bssid, res.level);
		}
		m_aps = aps;
		// The saved set is rebuilt from the profiles passed with each scan, so a deleted profile
		// drops out at the next scan.
		m_saved.clear();
		for (WifiConfiguration config : savedProfiles)
		{
			m_saved.add(GlobalExt.fromString(config.SSID));
		}
	}

	private static TEncMode encModeOf(String capabilities)
	{
		String caps = capabilities == null ? "" : capabilities;
		// EAP is tested first, so capabilities naming both EAP and PSK count as EAP; SAE counts as
		// PSK; null or no match counts as open.
		if (caps.contains("EAP"))
		{
			return TEncMode.ENC_WPA_EAP;
		}
		if (caps.contains("PSK") || caps.contains("SAE"))
		{
			return TEncMode.ENC_WPA_PSK;
		}
		if (caps.contains("WEP"))
		{
			return TEncMode.ENC_WEP;
		}
		return TEncMode.ENC_NONE;
	}

	@Override
	public synchronized ScanReqInfo[] scanReport()
	{
		ScanReqInfo[] report = new ScanReqInfo[m_aps.size()];
		for (int i = 0; i < report.length; i++)
		{
			AccessPointItf ap = m_aps.get(i);
			report[i] = new ScanReqInfo();
			report[i].setSsid(ap.GetSsid().toString().getBytes(StandardCharsets.UTF_8));
			report[i].setBssid(ap.GetBssid().GetBytes());
			// The enum's ordinal is sent, so reordering TEncMode changes the values in the report.
			report[i].setEncType((byte) encModeOf(ap).ordinal());
			// Never null here: every AP in m_aps got its level in the same scan loop.
			report[i].setRssi(m_levels.get(ap.GetBssid()).shortValue());
			report[i].setProfileStatus((byte) (m_saved.contains(ap.GetSsid()) ? 1 : 0));
		}
		return report;
	}

	@Override
	public synchronized void setWeFiIds(Map<String, Long> ids, Collection<String> ugmAllowed)
	{
		m_weFiIds.putAll(ids);
		// Networks named in ids lose their allowed status unless ugmAllowed lists them again; e.g.
		// ids {A, B} and ugmAllowed {B} leave A not allowed and B allowed.
		m_ugmAllowed.removeAll(ids.keySet());
		m_ugmAllowed.addAll(ugmAllowed);
	}

	/** The network's id at the server, 0 while the server gave none. */
	public synchronized long weFiIdOf(AccessPointItf ap)
	{
		Long id = m_weFiIds.get(ap.GetSsid().toString());
		return id == null ? 0 : id;
	}

	public synchronized WeFiUgmStatus ugmStatusOf(AccessPointItf ap)
	{
		return m_ugmAllowed.contains(ap.GetSsid().toString()) ? WeFiUgmStatus.UGMS_ALLOWED : WeFiUgmStatus.UGMS_NOT_ALLOWED;
	}

	@Override
	public synchronized void setOpnDetails(Map<String, WeFiOpnInfo> opns)
	{
		m_opns.putAll(opns);
		// Reapplied to the current list; a network with no entry gets null details.
		for (AccessPointItf ap : m_aps)
		{
			((AccessPoint) ap).SetOpnDetails(m_opns.get(ap.GetSsid().toString()));
		}
	}

	/** The connected BSSID, null when disconnected. */
	public synchronized void setActiveBssid(Bssid bssid)
	{
		m_activeBssid = bssid;
	}

	/**
	 * The next connection to try: the strongest candidate not tried in this iteration; options
	 * exhausted when all were tried; null when the scan has no candidate, or none is left while
	 * connected.
	 */
	public synchronized ConnPickerItemItf pickNext(boolean approveOpenNetworks)
	{
		AccessPointItf best = null;
		boolean anyCandidate = false;
		// Null when the connected BSSID is not in the last scan; every candidate is then skipped
		// below.
		AccessPointItf active = m_activeBssid == null ? null : find(m_activeBssid);
		for (AccessPointItf ap : m_aps)
		{
			if (!candidate(ap, approveOpenNetworks))
			{
				continue;
			}
			// While connected, only a different network that is stronger counts: with the active
			// AP at -60 dBm, a candidate at -70 or -60 is skipped and one at -55 stays.
			if (m_activeBssid != null && (active == null || ap.GetSsid().equals(active.GetSsid())
					|| m_levels.get(ap.GetBssid()) <= m_levels.get(active.GetBssid())))
			{
				continue;
			}
			// Counted before the tried check, so exhaustion means candidates exist and all of them
			// were tried.
			anyCandidate = true;
			if (m_tried.contains(ap.GetSsid()))
			{
				continue;
			}
			// A strict comparison keeps the first of equally strong APs in scan order.
			if (best == null || m_levels.get(ap.GetBssid()) > m_levels.get(best.GetBssid()))
			{
				best = ap;
			}
		}
		if (best != null)
		{
			// Marked by SSID, so other BSSIDs of the same network are skipped too until the
			// iteration restarts.
			m_tried.add(best.GetSsid());
			return item(TConnPickerItemType.ITT_NORMAL_AP, best);
		}
		// While connected nothing is reported as exhausted; a null tells the caller there is
		// nothing better.
		return anyCandidate && m_activeBssid == null ? item(TConnPickerItemType.ITT_CONNECTION_OPTIONS_EXHAUSTED, null) : null;
	}

	/**
	 * A network the engine may connect to: a saved profile, or open when open networks are
	 * approved; not a blacklisted one, nor one the user skipped.
	 */
	private boolean candidate(AccessPointItf ap, boolean approveOpenNetworks)
	{
		boolean saved = m_saved.contains(ap.GetSsid());
		boolean open = m_encModes.get(ap.GetBssid()) == TEncMode.ENC_NONE;
		// && binds tighter than ||: saved, or open and approved; the user's skip list is read
		// again on each call.
		return (saved || open && approveOpenNetworks) && m_prefs.get(ap.GetSsid().toString()) != WeFiUserPreference.UPRF_BLACKLIST
				&& !WifiMask.getWifiMaskToSkip(SingleWeFiApp.getInstance().App()).contains(ap.GetSsid().toString());
	}

	/**
	 * The network to recommend as frequently seen (SPoC): a visible one the engine may connect to,
	 * seen in at least the defaults' number of scans, and not declined by the user; the strongest
	 * of them, null for none.
	 */
	public synchronized AccessPointItf spocAp(boolean approveOpenNetworks)
	{
		AccessPointItf best = null;
		for (AccessPointItf ap : m_aps)
		{
			// m_cache is null only before the first scan, when m_aps is empty and this line is
			// never reached.
			if (candidate(ap, approveOpenNetworks) && !m_spocDeclined.contains(ap.GetSsid())
					&& m_cache.GetHitCount(ap) >= WeFiPrefsDefaults.getInstance().engine_getSpocMinScans()
					&& (best == null || m_levels.get(ap.GetBssid()) > m_levels.get(best.GetBssid())))
			{
				best = ap;
			}
		}
		return best;
	}

	/** The user declined the network as a recommendation: it is not recommended again. */
	public synchronized void declineSpoc(Ssid ssid)
	{
		m_spocDeclined.add(ssid);
	}

	private static ConnPickerItemItf item(final TConnPickerItemType type, final AccessPointItf ap)
	{
		return new ConnPickerItemItf()
		{
			@Override
			public TConnPickerItemType GetType()
			{
				return type;
			}

			@Override
			public AccessPointItf GetAccessPoint()
			{
				return ap;
			}

			@Override
			public String toString()
			{
				// Gives the type alone for the exhausted item, the type and the AP for a normal
				// one.
				return type + (ap != null ? " " + ap : "");
			}
		};
	}

	@Override
	public synchronized AccessPointItf activeAp()
	{
		return m_activeBssid == null ? null : find(m_activeBssid);
	}

	private AccessPointItf find(Bssid bssid)
	{
		for (AccessPointItf ap : m_aps)
		{
			if (ap.GetBssid().equals(bssid))
			{
				return ap;
			}
		}
		return null;
	}

	@Override
	public synchronized List<AccessPointItf> apList()
	{
		return m_aps;
	}

	@Override
	public synchronized void RestartIteration(String reason)
	{
		LOG.d("RestartIteration: ", reason);
		m_tried.clear();
	}

	@Override
	public synchronized TEncMode encModeOf(AccessPointItf ap)
	{
		// An AP missing from the last scan, or a null AP, counts as open.
		TEncMode mode = ap == null ? null : m_encModes.get(ap.GetBssid());
		return mode == null ? TEncMode.ENC_NONE : mode;
	}

	@Override
	public AccessPointItf GetConnectedAccessPoint()
	{
		return activeAp();
	}

	@Override
	public synchronized Bssid StrongestBssid()
	{
		Bssid best = null;
		// Looks over every scanned BSSID, candidates or not; null for an empty scan, and ties
		// follow HashMap order.
		for (Map.Entry<Bssid, Integer> e : m_levels.entrySet())
		{
			if (best == null || e.getValue() > m_levels.get(best))
			{
				best = e.getKey();
			}
		}
		return best;
	}

	@Override
	public synchronized boolean IsBssidInScan(Bssid bssid)
	{
		return m_levels.containsKey(bssid);
	}

	public SpotPreferences spotPreferences()
	{
		return m_prefs;
	}

	/** The Wi-Fi quality of a scanned access point: 0 to 100 from its signal level (-100 to -50 dBm). */
	public synchronized int wiFiQualityOf(AccessPointItf ap)
	{
		Integer level = m_levels.get(ap.GetBssid());
		// -70 dBm gives 2 × 30 = 60; -40 gives 120, clamped to 100; -110 gives -20, clamped to 0;
		// an AP not in the scan gives 0.
		return level == null ? 0 : Math.max(0, Math.min(100, 2 * (level + 100)));
	}

	/** Whether the OS holds a saved profile for the access point's network, and whether the engine added it. */
	public synchronized WeFiProfileStatus profileStatusOf(AccessPointItf ap)
	{
		if (!m_saved.contains(ap.GetSsid()))
		{
			return WeFiProfileStatus.NO_PROFILE;
		}
		return EnginePrefs.getInstance().isWefiProfile(ap.GetSsid().toString()) ? WeFiProfileStatus.HAS_PROFILE_CREATED_BY_WEFI
				: WeFiProfileStatus.HAS_PROFILE_NOT_CREATED_BY_WEFI;
	}

	/** The engine found the access point behind a captive portal: kept in the AP cache too. */
	public synchronized void setCaptive(AccessPointItf ap)
	{
		((AccessPoint) ap).SetCaptive(true);
		// The hit count is written back unchanged, so this update does not count as a sighting.
		m_cache.UpdateAp(ap, m_cache.GetHitCount(ap));
	}

	/** The user tagged the network: its access points take the affinity. */
	public synchronized void setAffinity(Ssid ssid, TAffinity affinity)
	{
		for (AccessPointItf ap : m_aps)
		{
			if (ap.GetSsid().equals(ssid))
			{
				((AccessPoint) ap).SetAffinity(affinity);
				// Same unchanged hit count as in setCaptive; every scanned BSSID of the network is
				// updated.
				m_cache.UpdateAp(ap, m_cache.GetHitCount(ap));
			}
		}
	}

	/** The device tag (encrypted) goes into the behaviour store, with the times the user gave the last tag. */
	@Override
	public void ReportTag(String tag)
	{
		WeFiEngineContext engine = Engine.EngineContext.getEngineContext();
		// Does nothing for a null tag or while no engine is running.
		if (tag != null && engine != null)
		{
			engine.cpBridge().serverTalker().AddDeviceTag(tag, EnginePrefs.getInstance().getLastTagTimes());
		}
	}
}
