package dtct.html;

import java.util.ArrayList;

/**
 * A resolved HTTP request to send, with credentials masked in the *Log texts.
 */
public interface WfHttpRequestItf
{
	THttpRequestMethod Method();

	String Url();

	String PostMessage();

	/** "name=value" texts, or null. */
	ArrayList<String> Cookies();

	String UrlLog();

	String PostMessageLog();

	int DelaySec();
}
