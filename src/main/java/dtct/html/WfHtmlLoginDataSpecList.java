package dtct.html;

import java.util.ArrayList;

/**
 * A login recipe for one value: items whose resolved texts are joined. Read it with
 * StartIteration and NextItem.
 */
public class WfHtmlLoginDataSpecList
{
	private final ArrayList<WfHtmlLoginDataSpecItem> m_items = new ArrayList<WfHtmlLoginDataSpecItem>();
	private int m_next;

	/** Appends an item; returns this list. */
	public WfHtmlLoginDataSpecList Add(THtmlTextType type, String text)
	{
		m_items.add(new WfHtmlLoginDataSpecItem(type, text));
		return this;
	}

	public void StartIteration()
	{
		m_next = 0;
	}

	/** The next item, null after the last. */
	public WfHtmlLoginDataSpecItem NextItem()
	{
		return m_next < m_items.size() ? m_items.get(m_next++) : null;
	}
}
