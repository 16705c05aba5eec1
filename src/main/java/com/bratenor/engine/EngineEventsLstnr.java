package com.bratenor.engine;

import java.util.ArrayList;
import java.util.List;

/** TEMP (owner e7): holds the engine-event listeners. */
public class EngineEventsLstnr
{
	private final List<Object> m_lstnrs = new ArrayList<>();

	public void add(Object lstnr)
	{
		m_lstnrs.add(lstnr);
	}
}
