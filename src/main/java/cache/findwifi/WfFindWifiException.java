/*
 * A WfException that carries a Reason code, so callers can tell a general failure from a
 * user-cache failure without parsing the message.
 */
package cache.findwifi;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * A find-Wi-Fi cache failure and its reason.
 */
public class WfFindWifiException extends WfException
{
	public enum Reason
	{
		FWR_GENERAL_ERROR, FWR_USER_CACHE_ERROR
	}

	private final Reason m_reason;

	public WfFindWifiException(Reason reason, String message)
	{
		super(message);
		m_reason = reason;
	}

	public Reason GetReason()
	{
		return m_reason;
	}
}
