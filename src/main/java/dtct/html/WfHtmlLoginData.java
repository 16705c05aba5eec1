package dtct.html;

import java.util.ArrayList;
import java.util.Map;

/**
 * A login recipe (see WfHtmlLoginDataItf) whose parts are set directly.
 */
public class WfHtmlLoginData implements WfHtmlLoginDataItf
{
	public Map<String, WfHtmlLoginDataSpecList> mSuppliedFieldValues;
	public boolean mNotExpectingUserInput;
	public THtmlLoginCredsUseStatus mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_NO_CREDS;
	public ArrayList<WfHttpRequestData> mAjaxRequestsData;
	public WfHttpRequestData mHttpRequestData;
	public WfHtmlLoginDataSpecList mAdditionalRedirectUrl;
	public ArrayList<WfHtmlLoginDataSpecList> mCookies;
	public WfHtmlLoginDataSpecList mSubmitBody;
	public String mSubmitButtonName;

	@Override
	public Map<String, WfHtmlLoginDataSpecList> SuppliedFieldValues()
	{
		return mSuppliedFieldValues;
	}

	@Override
	public boolean NotExpectingUserInput()
	{
		return mNotExpectingUserInput;
	}

	@Override
	public THtmlLoginCredsUseStatus CredsUseStatus()
	{
		return mCredsUseStatus;
	}

	@Override
	public ArrayList<WfHttpRequestData> AjaxRequestsData()
	{
		return mAjaxRequestsData;
	}

	@Override
	public WfHttpRequestData HttpRequestData()
	{
		return mHttpRequestData;
	}

	@Override
	public WfHtmlLoginDataSpecList AdditionalRedirectUrl()
	{
		return mAdditionalRedirectUrl;
	}

	@Override
	public ArrayList<WfHtmlLoginDataSpecList> Cookies()
	{
		return mCookies;
	}

	@Override
	public WfHtmlLoginDataSpecList SubmitBody()
	{
		return mSubmitBody;
	}

	@Override
	public String SubmitButtonName()
	{
		return mSubmitButtonName;
	}
}
