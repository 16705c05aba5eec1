package dtct.html;

/**
 * One item of a login recipe: its kind and its text (the literal, or what to search for).
 */
public class WfHtmlLoginDataSpecItem
{
	private final THtmlTextType m_type;
	private final String m_text;

	public WfHtmlLoginDataSpecItem(THtmlTextType type, String text)
	{
		m_type = type;
		m_text = text;
	}

	public THtmlTextType Type()
	{
		return m_type;
	}

	public String Text()
	{
		return m_text;
	}
}
