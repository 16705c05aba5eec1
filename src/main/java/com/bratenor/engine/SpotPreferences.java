/*
 * Holds the user's per-SSID spot preferences in a LinkedHashMap keyed by SSID. The map is loaded
 * once from the JSON file in the constructor and rewritten whole on every set. get and list skip
 * entries whose end time has passed but never remove them, so an expired entry stays in the file
 * until the same SSID is set again. All public access is synchronized on the instance.
 */
package com.bratenor.engine;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.util.base.WeFiTimeType;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's spot preferences, one per SSID, kept in a file (JSON) so that they last across
 * restarts. A preference set to UPRF_NONE is dropped. One that is given an end time (a network
 * blacklisted because the user deleted its profile) no longer counts after it.
 */
public class SpotPreferences
{
	private static final Gson GSON = new Gson();

	private final File m_file;
	/**
	 * Insertion order is kept, and set removes before it puts, so a re-set SSID moves to the end
	 * and the file lists entries in order of last change.
	 */
	private final Map<String, Entry> m_prefs = new LinkedHashMap<>();

	/** One preference and when it ends, 0 for never. */
	private static class Entry
	{
		WeFiSpotPreference pref;
		long until;
	}

	public SpotPreferences(File file)
	{
		m_file = file;
		try
		{
			if (file.exists())
			{
				// Any read or parse failure lands in the catch below, including JSON that yields
				// no array, which fails in the loop. Entries already put stay in the map.
				for (Entry e : GSON.fromJson(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8), Entry[].class))
				{
					m_prefs.put(e.pref.getSsid(), e);
				}
			}
		} catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e, " reading ", file);
		}
	}

	/** Sets the network's preference; until is when it ends, 0 for never. */
	public synchronized void set(WeFiSpotPreference pref, long until)
	{
		m_prefs.remove(pref.getSsid());
		if (pref.getUserPreference() != WeFiUserPreference.UPRF_NONE)
		{
			Entry e = new Entry();
			e.pref = pref;
			e.until = until;
			m_prefs.put(pref.getSsid(), e);
		}
		try
		{
			// A failed write is only reported: the change stays in memory for this run but is lost
			// on restart.
			Files.write(m_file.toPath(), GSON.toJson(m_prefs.values().toArray(new Entry[0])).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e, " writing ", m_file);
		}
	}

	/** The network's preference now: UPRF_NONE when it has none. */
	public synchronized WeFiUserPreference get(String ssid)
	{
		Entry e = m_prefs.get(ssid);
		return e == null || !current(e) ? WeFiUserPreference.UPRF_NONE : e.pref.getUserPreference();
	}

	/** The preferences that count now. */
	public synchronized List<WeFiSpotPreference> list()
	{
		List<WeFiSpotPreference> list = new ArrayList<>();
		for (Entry e : m_prefs.values())
		{
			if (current(e))
			{
				list.add(e.pref);
			}
		}
		return list;
	}

	private static boolean current(Entry e)
	{
		// Example: until = now + 60000 counts for the next minute. Once currentTimeMillis reaches
		// until, get returns UPRF_NONE and list skips the entry.
		return e.until == 0 || WeFiTimeType.currentTimeMillis() < e.until;
	}
}
