/*
 * A synchronized ring of fixed size over a pool the caller supplies; entries are reused and never
 * allocated here, and the caller fills each entry that getNext returns.
 */
package com.bratenor.base;

/**
 * A ring over a fixed pool of preallocated entries: getNext hands out the next entry to be
 * filled, reusing the oldest one once all were handed out, so the list keeps the latest ones.
 */
public class LimitedList<T>
{
	private final T[] m_pool;
	private int m_next;
	private int m_used;

	public LimitedList(T[] pool)
	{
		m_pool = pool;
	}

	public synchronized T getNext()
	{
		T entry = m_pool[m_next];
		// With a pool of 3, successive calls return indexes 0, 1, 2, 0 and so on, while m_used
		// stops at 3.
		m_next = (m_next + 1) % m_pool.length;
		m_used = Math.min(m_used + 1, m_pool.length);
		return entry;
	}

	/** True when an entry handed out so far has one of the names as its toString(). */
	public synchronized boolean containsOne(String[] names)
	{
		for (int i = 0; i < m_used; i++)
		{
			String entry = String.valueOf(m_pool[i]);
			for (String name : names)
			{
				if (name.equals(entry))
				{
					return true;
				}
			}
		}
		return false;
	}
}
