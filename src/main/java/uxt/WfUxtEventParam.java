package uxt;

import com.bratenor.util.types.Ssid;

/**
 * One parameter of a UXT event: a number or a text.
 */
public class WfUxtEventParam
{
	private final Long m_number;
	private final String m_text;

	private WfUxtEventParam(Long number, String text)
	{
		m_number = number;
		m_text = text;
	}

	public static WfUxtEventParam CreateFromLong(long value)
	{
		return new WfUxtEventParam(value, null);
	}

	public static WfUxtEventParam CreateFromString(String value)
	{
		return new WfUxtEventParam(null, value);
	}

	public static WfUxtEventParam CreateFromSsid(Ssid ssid)
	{
		return new WfUxtEventParam(null, ssid == null ? null : ssid.toString());
	}

	@Override
	public String toString()
	{
		return m_number != null ? m_number.toString() : m_text;
	}
}
