/*
 * Keeps a per-SSID tag map in memory, mirrored to ugmTags.json in the app's home folder, and
 * records for each tag whether the server has it. The upload flow is unsent to collect pending
 * tags, a talk to the server, then sent with the same map. setTag always builds a fresh entry
 * whose sent flag is false, so retagging makes a tag pending again. The file path is taken from
 * SingleWeFiApp when the instance is built, so the app instance must exist first.
 */
package com.bratenor.engine;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.sdk.common.WeFiUgmDomain;
import com.bratenor.types.TAffinity;
import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the user's tags of networks (UGM, user-generated marks), one per SSID, in a file (JSON) so
 * that they last across restarts. A cleared tag stays as APA_NONE. Each tag waits for the server
 * until a talk carried it.
 */
public class UgmManager
{
	private static final Gson GSON = new Gson();

	private final File m_file = new File(SingleWeFiApp.getInstance().getHomeDir(), "ugmTags.json");
	private final Map<String, Entry> m_tags = new LinkedHashMap<>();

	/** One network's tag, and whether the server has it. */
	private static class Entry
	{
		String ssid;
		TAffinity affinity;
		boolean sent;
	}

	public UgmManager()
	{
		try
		{
			if (m_file.exists())
			{
				for (Entry e : GSON.fromJson(new String(Files.readAllBytes(m_file.toPath()), StandardCharsets.UTF_8), Entry[].class))
				{
					m_tags.put(e.ssid, e);
				}
			}
		} catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e, " reading ", m_file);
		}
	}

	/** The affinity a tag of the page's domain gives; null (a clear) gives APA_NONE. */
	public static TAffinity affinityOf(WeFiUgmDomain domain)
	{
		if (domain == null)
		{
			return TAffinity.APA_NONE;
		}
		// Any domain other than HOME, WORK and PUBLIC maps to APA_OTHER_LOCAL.
		switch (domain)
		{
			case HOME:
				return TAffinity.APA_HOME_OR_FRIEND;
			case WORK:
				return TAffinity.APA_WORKPLACE;
			case PUBLIC:
				return TAffinity.APA_PUBLIC;
			default:
				return TAffinity.APA_OTHER_LOCAL;
		}
	}

	/** Tags the network, for the server's next talk too; true when the tag was kept. */
	public synchronized boolean setTag(String ssid, TAffinity affinity)
	{
		Entry e = new Entry();
		e.ssid = ssid;
		e.affinity = affinity;
		// The new tag is in memory even when save fails; the return value only says whether it
		// reached the file.
		m_tags.put(ssid, e);
		return save();
	}

	/** The user's tag of the network, null when the user never tagged it. */
	public synchronized TAffinity tagOf(String ssid)
	{
		Entry e = m_tags.get(ssid);
		return e == null ? null : e.affinity;
	}

	/** The tags the server does not have yet, by SSID. */
	public synchronized Map<String, TAffinity> unsent()
	{
		Map<String, TAffinity> unsent = new LinkedHashMap<>();
		for (Entry e : m_tags.values())
		{
			if (!e.sent)
			{
				unsent.put(e.ssid, e.affinity);
			}
		}
		return unsent;
	}

	/** A talk carried these tags: those not changed since are the server's. */
	public synchronized void sent(Map<String, TAffinity> tags)
	{
		for (Map.Entry<String, TAffinity> tag : tags.entrySet())
		{
			Entry e = m_tags.get(tag.getKey());
			// A tag changed after unsent was taken no longer matches the carried affinity, so it
			// stays pending for the next talk. Example: HOME was carried while the user meanwhile
			// set WORK, so WORK stays unsent.
			if (e != null && e.affinity == tag.getValue())
			{
				e.sent = true;
			}
		}
		// The save result is ignored here. If writing fails, the sent flags hold only for this run
		// and the tags are sent again after a restart.
		save();
	}

	private boolean save()
	{
		try
		{
			Files.write(m_file.toPath(), GSON.toJson(m_tags.values().toArray(new Entry[0])).getBytes(StandardCharsets.UTF_8));
			return true;
		} catch (Exception e)
		{
			ErrorReportsMngr.errorReport(e, " writing ", m_file);
			return false;
		}
	}
}
