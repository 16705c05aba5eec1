/*
 * Keeps configuration as a tree of nodes, each with text values, child keys and arrays of item
 * nodes, all guarded by the singleton's monitor. CreateByAbsolutePath walks or builds a path and
 * returns a Key; a Key gives arrays, an Array gives item Keys, and every handle starts closed, so
 * callers must Open it before use. SetString and RemoveAll record changes under the lock, then
 * Notify hands them to observers registered for the value's full path, such as "/a/b/x".
 */
package conf;

import com.bratenor.util.lang.xcpt.WfException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The process's configuration tree, kept in memory. Values are held as text. Observers are
 * called on the writer's thread, after the tree's lock is released.
 */
public class WfConfig implements WfConfigItf
{
	private static final WfConfig s_instance = new WfConfig();

	/**
	 * The root's path is empty, so its child "a" gets the path "/a".
	 */
	private final Node m_root = new Node("");
	/**
	 * Keyed by a value's full path: node path, slash, value name.
	 */
	private final Map<String, List<WfConfigObserverItf>> m_observers = new HashMap<String, List<WfConfigObserverItf>>();

	public static WfConfigItf GetInstance()
	{
		return s_instance;
	}

	@Override
	public WfConfigKeyItf CreateByAbsolutePath(String path) throws WfException
	{
		if (path == null || !path.startsWith("/"))
		{
			throw new WfException("Not an absolute config path: " + path);
		}
		synchronized (this)
		{
			Node node = m_root;
			// "/a/b" walks a, then b; a trailing slash is dropped by split, while "//" makes a
			// child with an empty name.
			for (String name : path.substring(1).split("/"))
			{
				Node child = node.m_keys.get(name);
				if (child == null)
				{
					child = new Node(node.m_path + "/" + name);
					node.m_keys.put(name, child);
				}
				node = child;
			}
			// The new Key is closed until the caller opens it.
			return new Key(node);
		}
	}

	@Override
	public synchronized String GetString(String path, String name, String dflt)
	{
		Node node = m_root;
		// This lookup creates nothing: the first missing node returns dflt.
		for (String part : path.substring(1).split("/"))
		{
			node = node.m_keys.get(part);
			if (node == null)
			{
				return dflt;
			}
		}
		String value = node.m_values.get(name);
		return value != null ? value : dflt;
	}

	@Override
	public int GetInt32(String path, String name, int dflt)
	{
		return (int) GetInt64(path, name, dflt);
	}

	@Override
	public long GetInt64(String path, String name, long dflt)
	{
		try
		{
			// Both a missing value and text Long.parseLong rejects, such as " 5" with its space,
			// give dflt.
			return Long.parseLong(GetString(path, name, String.valueOf(dflt)));
		} catch (NumberFormatException e)
		{
			return dflt;
		}
	}

	@Override
	public synchronized void AddObserver(String fullPath, WfConfigObserverItf observer)
	{
		List<WfConfigObserverItf> list = m_observers.get(fullPath);
		if (list == null)
		{
			list = new ArrayList<WfConfigObserverItf>();
			m_observers.put(fullPath, list);
		}
		// Adding the same observer twice makes it called twice per change.
		list.add(observer);
	}

	/** Tells the observers of fullPath: created when old is null, removed when now is null. */
	private void Notify(String fullPath, String old, String now)
	{
		List<WfConfigObserverItf> list;
		synchronized (this)
		{
			list = m_observers.get(fullPath);
			if (list == null)
			{
				return;
			}
			// Iterating a copy lets observers call AddObserver without disturbing this loop.
			list = new ArrayList<WfConfigObserverItf>(list);
		}
		for (WfConfigObserverItf observer : list)
		{
			if (old == null)
			{
				observer.WfConfig_OnValueCreated(fullPath, new Value(now));
			} else if (now == null)
			{
				observer.WfConfig_OnValueRemoved(fullPath, new Value(old));
			} else
			{
				observer.WfConfig_OnValueChanged(fullPath, new Value(old), new Value(now));
			}
		}
	}

	private static class Node
	{
		final String m_path;
		final Map<String, String> m_values = new HashMap<String, String>();
		final Map<String, Node> m_keys = new HashMap<String, Node>();
		/**
		 * Each array name maps to a list of item nodes, shared by every Array handle on that name.
		 */
		final Map<String, List<Node>> m_arrays = new HashMap<String, List<Node>>();

		Node(String path)
		{
			m_path = path;
		}
	}

	/** What keys and arrays share: the open state, checked before each use. */
	private static class Handle
	{
		/**
		 * False at construction, so CheckOpen throws until Open is called.
		 */
		private boolean m_open;

		public void Open()
		{
			m_open = true;
		}

		public void Close()
		{
			m_open = false;
		}

		void CheckOpen(String what) throws WfException
		{
			if (!m_open)
			{
				throw new WfException("Config " + what + " is not open");
			}
		}
	}

	private class Key extends Handle implements WfConfigKeyItf
	{
		private final Node m_node;

		Key(Node node)
		{
			m_node = node;
		}

		@Override
		public WfConfigArrayItf CreateSubArray(String name) throws WfException
		{
			CheckOpen(m_node.m_path);
			synchronized (WfConfig.this)
			{
				List<Node> items = m_node.m_arrays.get(name);
				if (items == null)
				{
					items = new ArrayList<Node>();
					m_node.m_arrays.put(name, items);
				}
				// The handle shares the node's list, so items added through it stay in the tree.
				return new Array(m_node.m_path + "/" + name, items);
			}
		}

		@Override
		public String GetString(String name) throws WfException
		{
			CheckOpen(m_node.m_path);
			synchronized (WfConfig.this)
			{
				return m_node.m_values.get(name);
			}
		}

		@Override
		public Long GetInt64(String name) throws WfException
		{
			String value = GetString(name);
			return value == null ? null : new Value(value).GetInt64();
		}

		@Override
		public void SetString(String name, String value) throws WfException
		{
			CheckOpen(m_node.m_path);
			String old;
			synchronized (WfConfig.this)
			{
				// put returns the earlier value, or null on first set, which Notify then reports
				// as a creation.
				old = m_node.m_values.put(name, value);
			}
			// Setting "5" twice notifies only once; "5" then "6" reports a change from 5 to 6.
			if (!value.equals(old))
			{
				Notify(m_node.m_path + "/" + name, old, value);
			}
		}

		@Override
		public void SetInt64(String name, long value) throws WfException
		{
			// Stored as decimal text, so GetString then returns "42" for 42.
			SetString(name, String.valueOf(value));
		}
	}

	private class Array extends Handle implements WfConfigArrayItf
	{
		private final String m_path;
		private final List<Node> m_items;

		Array(String path, List<Node> items)
		{
			m_path = path;
			m_items = items;
		}

		@Override
		public int Size() throws WfException
		{
			CheckOpen(m_path);
			synchronized (WfConfig.this)
			{
				return m_items.size();
			}
		}

		@Override
		public WfConfigKeyItf GetItem(int index) throws WfException
		{
			CheckOpen(m_path);
			synchronized (WfConfig.this)
			{
				if (index < 0 || index >= m_items.size())
				{
					throw new WfException(m_path + " has no item " + index);
				}
				return new Key(m_items.get(index));
			}
		}

		@Override
		public WfConfigKeyItf AddItem() throws WfException
		{
			CheckOpen(m_path);
			synchronized (WfConfig.this)
			{
				// Items are named by their index at creation: the third item of "/a/list" gets
				// "/a/list/2".
				Node item = new Node(m_path + "/" + m_items.size());
				m_items.add(item);
				return new Key(item);
			}
		}

		@Override
		public void RemoveAll() throws WfException
		{
			CheckOpen(m_path);
			List<Node> removed;
			synchronized (WfConfig.this)
			{
				// The items are moved out under the lock; removal notices go out after it is
				// released.
				removed = new ArrayList<Node>(m_items);
				m_items.clear();
			}
			for (Node item : removed)
			{
				// Only an item's own values are reported, not those in its sub-keys or arrays.
				for (Map.Entry<String, String> value : item.m_values.entrySet())
				{
					Notify(item.m_path + "/" + value.getKey(), value.getValue(), null);
				}
			}
		}
	}

	private static class Value implements WfConfigValueItf
	{
		private final String m_text;

		Value(String text)
		{
			m_text = text;
		}

		@Override
		public String GetString()
		{
			return m_text;
		}

		@Override
		public int GetInt32() throws WfException
		{
			long value = GetInt64();
			// "3000000000" parses as a long but does not survive the int cast, so it throws.
			if (value != (int) value)
			{
				throw new WfException("Config value out of int range: " + m_text);
			}
			return (int) value;
		}

		@Override
		public long GetInt64() throws WfException
		{
			try
			{
				// Surrounding spaces are trimmed here, unlike the path-based GetInt64.
				return Long.parseLong(m_text.trim());
			} catch (NumberFormatException e)
			{
				throw new WfException("Config value is no number: " + m_text);
			}
		}
	}
}
