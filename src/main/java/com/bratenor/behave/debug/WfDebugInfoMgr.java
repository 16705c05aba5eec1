/*
 * A singleton for the whole process that keeps the ids of the last 100 measurements sent, oldest
 * first; toString lists them.
 */
package com.bratenor.behave.debug;

import java.util.ArrayDeque;

/**
 * The process's debug information: the ids of the last measurements sent in reports.
 */
public class WfDebugInfoMgr implements WfDebugInfoItf
{
	private static final int MAX_IDS = 100;
	private static final WfDebugInfoMgr s_instance = new WfDebugInfoMgr();

	private final ArrayDeque<Long> m_sentIds = new ArrayDeque<Long>();

	public static WfDebugInfoItf GetInstance()
	{
		return s_instance;
	}

	@Override
	public synchronized void AddSentMeasureId(long id)
	{
		// At the cap the oldest id is removed first, so after 101 adds the ids from 2 to 101
		// remain.
		if (m_sentIds.size() == MAX_IDS)
		{
			m_sentIds.removeFirst();
		}
		m_sentIds.addLast(id);
	}

	@Override
	public synchronized String toString()
	{
		return "Sent measurements: " + m_sentIds;
	}
}
