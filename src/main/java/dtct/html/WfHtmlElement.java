package dtct.html;

import com.bratenor.ext.util.base.BaseUtilExt;

import java.util.Map;

/**
 * An HTML element as the login-page decoder reads it: tag, attributes (by the names given, which
 * the decoder lower-cases) and, if kept, its short content.
 */
public class WfHtmlElement
{
	private final String m_tag;
	private final Map<String, String> m_attributes = BaseUtilExt.createMap();
	private String m_content;

	private WfHtmlElement(String tag)
	{
		m_tag = tag;
	}

	public static WfHtmlElement Create(String tag)
	{
		return new WfHtmlElement(tag);
	}

	public String Tag()
	{
		return m_tag;
	}

	/** Null when absent. */
	public String GetAttribute(String name)
	{
		return m_attributes.get(name);
	}

	/** Sets the attribute, replacing an earlier value. */
	public void AddAttribute(String name, String value)
	{
		m_attributes.put(name, value);
	}

	public void SetContent(String content)
	{
		m_content = content;
	}

	/** The element for the log, with password values masked. */
	public String ElementLog()
	{
		boolean password = "password".equalsIgnoreCase(m_attributes.get("type"));
		StringBuilder sb = new StringBuilder("<").append(m_tag);
		for (Map.Entry<String, String> attribute : m_attributes.entrySet())
		{
			boolean masked = password && attribute.getKey().equals("value");
			sb.append(' ').append(attribute.getKey()).append("=\"").append(masked ? "*****" : attribute.getValue()).append('"');
		}
		sb.append('>');
		if (m_content != null)
		{
			sb.append(m_content).append("</").append(m_tag).append('>');
		}
		return sb.toString();
	}
}
