/*
 * Copies every entry into an immutable pair at construction, then serves those copies in the map's
 * own iteration order.
 */
package com.bratenor.lang.util;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Iterates over a snapshot of a map's entries, so the map may be changed (also through
 * remove) while the iteration runs.
 */
public class WfHashMapIterator<K, V>
{
	private final Iterator<Map.Entry<K, V>> m_it;

	public WfHashMapIterator(Map<K, V> map)
	{
		ArrayList<Map.Entry<K, V>> entries = new ArrayList<Map.Entry<K, V>>(map.size());
		for (Map.Entry<K, V> e : map.entrySet())
		{
			// The copies keep later map changes from showing through, and setValue on a returned
			// entry throws.
			entries.add(new AbstractMap.SimpleImmutableEntry<K, V>(e));
		}
		m_it = entries.iterator();
	}

	public boolean hasNext()
	{
		return m_it.hasNext();
	}

	public Map.Entry<K, V> next()
	{
		return m_it.next();
	}
}
