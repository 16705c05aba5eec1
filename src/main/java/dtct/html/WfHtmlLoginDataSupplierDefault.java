package dtct.html;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The process's table of login recipes by hotspot SSID (filled with AddLoginData); it holds no
 * built-in recipes, so a page without one is decoded from its form alone.
 */
public class WfHtmlLoginDataSupplierDefault implements WfHtmlLoginDataSupplierItf
{
	private static final Map<String, WfHtmlLoginDataItf> s_loginData = new ConcurrentHashMap<String, WfHtmlLoginDataItf>();

	public static WfHtmlLoginDataSupplierItf Create()
	{
		return new WfHtmlLoginDataSupplierDefault();
	}

	/** Sets the recipe for a hotspot's pages. */
	public static void AddLoginData(String ssid, WfHtmlLoginDataItf loginData)
	{
		s_loginData.put(ssid, loginData);
	}

	@Override
	public WfHtmlLoginDataItf GetLoginDataBySsidAndHtmlPage(String ssid, String htmlPage, ArrayList<String> cookies)
	{
		return ssid == null ? null : s_loginData.get(ssid);
	}
}
