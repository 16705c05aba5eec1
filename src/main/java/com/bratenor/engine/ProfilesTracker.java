/*
 * Diffs successive snapshots of saved Wi-Fi configurations by an SSID-plus-encryption key and
 * reports each difference as a WeFiApProfile tagged ADDED or REMOVED. Callers mark an SSID with
 * removedByEngine before removing it, and the next diff consumes that mark. Both entry points are
 * synchronized, so the baseline and the marks change together.
 */
package com.bratenor.engine;

import android.net.wifi.WifiConfiguration;

import com.bratenor.ext.util.infra.GlobalExt;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.util.types.Ssid;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the last list of saved Wi-Fi profiles and tells which were added or removed since. A
 * profile is its SSID with its encryption; removals the engine made itself are told apart from
 * the user's.
 */
public class ProfilesTracker
{
	public static final String ADDED = "ADDED";
	public static final String REMOVED = "REMOVED";
	public static final String BY_USER = "USER";
	public static final String BY_ENGINE = "ENGINE";

	private final WiFiCommands m_cmds;
	private Map<String, WifiConfiguration> m_last;
	private final Set<Ssid> m_removedByEngine = new HashSet<>();

	public ProfilesTracker(WiFiCommands cmds)
	{
		m_cmds = cmds;
	}

	/** The engine is about to remove the profiles of this SSID. */
	public synchronized void removedByEngine(Ssid ssid)
	{
		m_removedByEngine.add(ssid);
	}

	/** The changes since the last call, or null when none; the first call only sets the baseline. */
	public synchronized WeFiApProfile[] getChangedProfiles(List<WifiConfiguration> current)
	{
		Map<String, WifiConfiguration> now = new LinkedHashMap<>();
		for (WifiConfiguration config : current)
		{
			// A network re-saved with another encryption therefore shows up as one REMOVED and one
			// ADDED. Two configurations with the same key collapse into the last one.
			now.put(config.SSID + "/" + m_cmds.getWifiConfigurationEncMode(config), config);
		}
		Map<String, WifiConfiguration> last = m_last;
		// The baseline is replaced even on the first call, so each call compares with the one just
		// before it.
		m_last = now;
		if (last == null)
		{
			return null;
		}
		List<WeFiApProfile> changes = new ArrayList<>();
		for (Map.Entry<String, WifiConfiguration> e : now.entrySet())
		{
			if (!last.containsKey(e.getKey()))
			{
				changes.add(profile(e.getValue(), ADDED, null));
			}
		}
		for (Map.Entry<String, WifiConfiguration> e : last.entrySet())
		{
			if (!now.containsKey(e.getKey()))
			{
				// Consumes the mark. If two removed profiles share an SSID, only the first is
				// reported as removed by the engine and the second as removed by the user.
				boolean byEngine = m_removedByEngine.remove(GlobalExt.fromString(e.getValue().SSID));
				changes.add(profile(e.getValue(), REMOVED, byEngine ? BY_ENGINE : BY_USER));
			}
		}
		// Returns null rather than an empty array when nothing changed.
		return changes.isEmpty() ? null : changes.toArray(new WeFiApProfile[0]);
	}

	private WeFiApProfile profile(WifiConfiguration config, String change, String removedBy)
	{
		Ssid ssid = GlobalExt.fromString(config.SSID);
		return new WeFiApProfile(ssid.toString(), config.BSSID, m_cmds.getWifiConfigurationEncMode(config).name(), change, removedBy);
	}
}
