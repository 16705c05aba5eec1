package dtct.html;

import java.util.ArrayList;
import java.util.Map;

/**
 * A login recipe for a hotspot's page: values for form fields, or a whole request (then the page
 * is not parsed), extra requests (AJAX, redirect, cookies) and how the credentials are used.
 * Any part may be null.
 */
public interface WfHtmlLoginDataItf
{
	/** Recipes by form field name (also "action" for the submit URL). */
	Map<String, WfHtmlLoginDataSpecList> SuppliedFieldValues();

	boolean NotExpectingUserInput();

	THtmlLoginCredsUseStatus CredsUseStatus();

	ArrayList<WfHttpRequestData> AjaxRequestsData();

	WfHttpRequestData HttpRequestData();

	WfHtmlLoginDataSpecList AdditionalRedirectUrl();

	ArrayList<WfHtmlLoginDataSpecList> Cookies();

	/** Replaces the body built from the form's inputs. */
	WfHtmlLoginDataSpecList SubmitBody();

	String SubmitButtonName();
}
