package dtct;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Form URL encoding (application/x-www-form-urlencoded, UTF-8).
 */
public class WfHtmlUtil
{
	public static String UrlEncode(String text)
	{
		try
		{
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** Text that is not validly encoded is returned as it is. */
	public static String UrlDecode(String text)
	{
		try
		{
			return URLDecoder.decode(text, "UTF-8");
		} catch (UnsupportedEncodingException | IllegalArgumentException e)
		{
			return text;
		}
	}
}
