package dtct.html;

import java.util.ArrayList;

/**
 * Finds the login recipe for a hotspot's login page.
 */
public interface WfHtmlLoginDataSupplierItf
{
	/** Null when there is no recipe for the page. */
	WfHtmlLoginDataItf GetLoginDataBySsidAndHtmlPage(String ssid, String htmlPage, ArrayList<String> cookies);
}
