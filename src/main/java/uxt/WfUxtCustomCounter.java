package uxt;

/**
 * A counter an app keeps in the UXT records, named by domain and key.
 */
public class WfUxtCustomCounter
{
	private String m_domain;
	private String m_key;
	private long m_value;

	private WfUxtCustomCounter(String domain, String key, long value)
	{
		m_domain = domain;
		m_key = key;
		m_value = value;
	}

	public static WfUxtCustomCounter Create(String domain, String key, long value)
	{
		return new WfUxtCustomCounter(domain, key, value);
	}

	public static WfUxtCustomCounter Clone(WfUxtCustomCounter source)
	{
		return new WfUxtCustomCounter(source.m_domain, source.m_key, source.m_value);
	}

	public void SetId(String domain, String key)
	{
		m_domain = domain;
		m_key = key;
	}

	public void Add(long value)
	{
		m_value += value;
	}

	public void Subtract(long value)
	{
		m_value -= value;
	}

	public void Set(long value)
	{
		m_value = value;
	}

	public long GetValue()
	{
		return m_value;
	}

	@Override
	public boolean equals(Object o)
	{
		return o instanceof WfUxtCustomCounter && m_domain.equals(((WfUxtCustomCounter) o).m_domain) && m_key.equals(((WfUxtCustomCounter) o).m_key);
	}

	@Override
	public int hashCode()
	{
		return 31 * m_domain.hashCode() + m_key.hashCode();
	}
}
