package dtct.html;

import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.logger.WfLog;
import com.bratenor.net.WfNetGlobals;
import com.bratenor.time.TimeGlobals;
import com.bratenor.util.lang.lang.WfStringUtils;
import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import dtct.WfHtmlUtil;

import java.util.ArrayList;
import java.util.Map;

/**
 * Each instance is tied to one page, one URL and one set of credentials, all fixed at creation;
 * the getters report whatever the last Decode left in the fields.
 */
public class WfHtmlLoginPageDecoder {
	private static final String module = "SvcDtct";

	/**
	 * Outcome of one step through a tag's attribute list: another attribute may follow, the tag
	 * closed with "/>" or ran out of page, or it closed with ">" so element content follows.
	 */
	private enum ATTR_LIST_STATUS {ALS_MORE_ATTRIBUTES, ALS_ELEMENT_END, ALS_ELEMENT_CONTENT}
	/**
	 * Whether DecodeElement keeps a short element body (ET_KEEP) or moves past it; every call in
	 * this class passes ET_IGNORE.
	 */
	private enum ELEMENT_CONTENT {ET_KEEP, ET_IGNORE }
	/**
	 * TAG_POS and TAG_ATTR steer ElementTag: an open tag with attributes is matched as "<name ",
	 * an open tag without them as "<name>", and any close tag as "</name>".
	 */
	private enum TAG_POS {TP_OPEN, TP_CLOSE}
	private enum TAG_ATTR {TA_HAS_ATTRIBUTES, TA_NO_ATTRIBUTES}

	private static final String htmlFormTag = "form";
	private static final String htmlFormMethodAttr = "method";
	private static final String htmlFormActionAttr = "action";
	private static final String htmlFormInputTag = "input";
	private static final String htmlFormSelectTag = "select";
	private static final String htmlBaseTag = "base";
	private static final String htmlBaseHrefAttr = "href";

	private static final String htmlFormMethodValuePost = "post";
	private static final String htmlFormInputTypeAttr = "type";
	private static final String htmlFormInputNameAttr = "name";
	private static final String htmlFormInputValueAttr = "value";
	private static final String htmlFormInputOnClickAttr = "onclick";

	private static final String htmlBodyTag = "body";
	private static final String htmlBodyOnLoadAttr = "onload";

	private static final String htmlFormInputTypeValueSubmit = "submit";
	private static final String htmlFormInputTypeValueImage = "image";
	private static final String htmlFormInputTypeValueButton = "button";
	private static final String htmlFormInputTypeValuePassword = "password";
	private static final String htmlFormInputTypeValueText = "text";
	private static final String htmlFormInputTypeValueHidden = "hidden";
	private static final String htmlFormInputTypeValueEmail = "email";
	private static final String htmlFormInputTypeValueTel = "tel";
	private static final String htmlFormInputTypeValueCheckbox = "checkbox";
	/**
	 * Used only when AddClickCoordinateToSubmitBody receives a null coordinate; the one caller
	 * passes "20", which is halved instead.
	 */
	private static final String htmlFormInputDefaultCoord = "15";

	private static final String	jsOperatorAssign = "=";
	/**
	 * These script patterns are compared against onclick and onload text after
	 * WfStringUtils.RemoveSpacesAndControls, so they contain no spaces.
	 */
	private static final String jsHtmlDomForm0ElementAccess = "document.forms[0].";
	private static final String jsHtmlDomPageMemberAccess = "document.";
	private static final String jsHtmlMemberAccess = ".";
	private static final String jsHtmlDomSubmitCall = ".submit()";
	private static final String jsHtmlDomRedirectCall = "redirect()";


	/**
	 * DecodeName returns this for any name holding a digit or punctuation;
	 * IsNameUselessForSubmitBody then makes such elements and attributes be skipped.
	 */
	private static final String NON_LETTER_NAME = "$";
	/**
	 * Produced by an HTT_CHECKBOX_IGNORE spec item and passed on as a field value; CheckBoxValue
	 * treats it as "leave this checkbox out".
	 */
	private static final String IGNORE_CHECKBOX = "Ignore Checkbox";
	private static final String HTTP_SCHEME_TRAIL_DELIMITER = "://";
	private static final String HTTP_HOST_NAME_POST_DELIMITER = "/";
	/**
	 * Passed as the terminator to FindDelimiterTerminatedStringFollowingText so that the search
	 * runs to the end of the searched string.
	 */
	private static final String END_OF_STRING_DELIMITER = "WeFi End Of Line #$%^";
	/**
	 * Placeholder held in each ajax content slot until UpdateAjaxResults stores a real response
	 * there.
	 */
	private static final String NO_AJAX_CONTENT = "no-ajax-content";

	/**
	 * mTwcWifiFid is static and shared by every decoder; the supplier and the login data are each
	 * decoder's own.
	 */
	private WfHtmlLoginDataSupplierItf mLoginFormDataSupplier;
	private static String mTwcWifiFid;
	private WfHtmlLoginDataItf mLoginData;
	private String mSsid;
	private String mHtmlPage;
	private String mHtmlPageUrl;
	private boolean mIsDecoded;



	/**
	 * Parse cursor into mHtmlPage; a value equal to mHtmlPageSize means the end of the page was
	 * reached.
	 */
	private int mHttpBodyIndex;
	/**
	 * Bounds of the form found by FormInPage; FormBodyFound needs both to be greater than zero,
	 * and FormInPage does not search again once they are set.
	 */
	private int mFormStartIndex;
	private int mFormEndIndex;

	private boolean mIsAcceptTerms;
	private boolean mIsImmediateSubmit;
	private boolean mShouldProceedToNextPage;
	private String mNextPageUrl;
	private WfHtmlElement mForm;
	private WfHtmlElement mBase;
	private WfHtmlElement mBody;
	private String mHtmlBaseUrl;
	private boolean mNotExpectingUserInput;

	private String mUsername;
	private String mPassword;
	private String mRealmId;
	/**
	 * Starts at CUS_NO_CREDS and is raised to CUS_CREDS_USED when a username or password goes into
	 * a spec result or a form field.
	 */
	private THtmlLoginCredsUseStatus mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_NO_CREDS;
	private THtmlLoginCredsUseStatus mCredsUseStatusFromLoginData = THtmlLoginCredsUseStatus.CUS_NO_CREDS;
	/**
	 * Body text under construction and its twin for logging, which holds masks in place of
	 * credential values; DecodeForm empties both.
	 */
	private StringBuilder mSubmitBodySb;
	private StringBuilder mSubmitBodyLogSb;

	private String mSubmitBody;
	private String mSubmitBodyLog;
	private String mSubmitUrl;
	private String mSubmitUrlLog;

	private boolean mUseHttpPostMethod;
	private int mDelaySec;
	private int mHtmlPageSize;
	/**
	 * Spec lists keyed by form field name; BuildSubmitUrl also looks up the key "action" here to
	 * override the form's action attribute.
	 */
	private Map<String, WfHtmlLoginDataSpecList> mSuppliedFieldValues;
	private int mSubmitButtonCount;
	private int mPlainButtonCount;
	private int mImageButtonCount;
	private String mSubmitButtonName;
	private String mFirstSubmitButtonName;
	private String mFirstImageButtonName;
	private String mFirstPlainButtonName;

	/**
	 * Form input and select elements in page order; the name map is filled whenever a name
	 * attribute is parsed, from any tag, and a later element with the same name replaces the
	 * earlier one.
	 */
	private ArrayList<WfHtmlElement> mElements;
	private Map<String, WfHtmlElement> mElementsByName;
	private ArrayList<String> mAdditionalRedirectUrls;
	private ArrayList<String> mCookies;
	private ArrayList<String> mAjaxContents;
	private ArrayList<WfHttpRequestItf> mAjaxRequests;
	/**
	 * Log twin of the most recent ResolveSpec result; the next ResolveSpec call overwrites it, so
	 * it must be read right after the call it belongs to.
	 */
	private String mResolvedSpecLog;
	private static int MAX_ELEMENT_CONTENT_LENGTH_TO_KEEP = 512;
	private String mUrlLog;
	private String mPostMessageLog;
	/**
	 * Keys are ajax slot indices that a spec needed while the slot still held NO_AJAX_CONTENT; the
	 * values are unused nulls.
	 */
	private Map<Integer, WfUnknownItf>mRequiredAjaxContents;
	/**
	 * State of Random(): the last seed taken from the clock and the last generated number.
	 */
	private long mRandomSeed;
	private double mRandomCurrent;

	/**
	 * The constructor only stores arguments; Construct, which calls instance methods and the
	 * supplier, runs once the object is fully built.
	 */
	public static WfHtmlLoginPageDecoder Create( String ssid, String htmlPage, String htmlPageUrl,
							WfHtmlLoginDataSupplierItf loginFormDataSupplier,
							String noCredsUser, String noCredsPassword, String realmId, String ssid2 ) {
		WfHtmlLoginPageDecoder that = new WfHtmlLoginPageDecoder( ssid, htmlPage, htmlPageUrl,
									loginFormDataSupplier, noCredsUser, noCredsPassword, realmId, ssid2 );
		that.Construct();
		return that;
	}

	private WfHtmlLoginPageDecoder( String ssid, String htmlPage, String htmlPageUrl,
							WfHtmlLoginDataSupplierItf loginFormDataSupplier,
							String noCredsUser, String noCredsPassword, String realmId, String ssid2 )
	{
		mSsid = ssid;
		mHtmlPage = htmlPage;
		mHtmlPageUrl = htmlPageUrl;
		mLoginFormDataSupplier = loginFormDataSupplier;
		// The no-credentials user and password become the credentials that specs and form fields
		// use.
		SetCredentials( noCredsUser, noCredsPassword, realmId );
	}

	private void Construct()
	{
		// mHtmlPage must be non-null here, since its length is read at once; all bounds checks in
		// the parser compare against this size.
		mHtmlPageSize = mHtmlPage.length();
		// With no supplier given, a default supplier is created, so GetLoginData has a supplier to
		// query.
		if ( mLoginFormDataSupplier == null )
			mLoginFormDataSupplier = WfHtmlLoginDataSupplierDefault.Create();

		mElements = new ArrayList<WfHtmlElement>();
		mElementsByName = BaseUtilExt.createMap();
		mSubmitBodySb = new StringBuilder ( "" );
		mSubmitBodyLogSb = new StringBuilder ( "" );
		// Cookies() returns mCookies, which no method has resolved yet at this point, so the
		// supplier gets the cookies as they stand before any spec is applied.
		WfHtmlLoginDataItf loginData = mLoginData = GetLoginData();
		if ( loginData != null )
		{
			mSuppliedFieldValues = loginData.SuppliedFieldValues();
			mNotExpectingUserInput = loginData.NotExpectingUserInput();
			mCredsUseStatusFromLoginData = loginData.CredsUseStatus();
			// The ajax slots are sized here, before any spec that reads ajax content can be
			// resolved.
			InitAjaxUpdateData( loginData.AjaxRequestsData() );
		}
	}

	/**
	 * Despite its query-like name, this resolves the supplied request and the ajax requests as a
	 * side effect when data is present; Decode then skips HTML parsing.
	 */
	private boolean HttpRequestDataAvailable()
	{
		if ( mLoginData == null || mLoginData.HttpRequestData() == null )
			return false;

		ResolveHttpRequestData();
		ResolveAjaxRequests( mLoginData.AjaxRequestsData() );
		return true;
	}

	private void ResolveHttpRequestData()
	{
		// Each ResolveSpec call overwrites mResolvedSpecLog, so its log twin is copied into the
		// matching field right after each call.
		WfHttpRequestData data = mLoginData.HttpRequestData();

		mSubmitUrl = ResolveSpec( data.mUrl );
		mSubmitUrlLog = mResolvedSpecLog;

		mSubmitBody = ResolveSpec( data.mPostMessage );
		mSubmitBodyLog = mResolvedSpecLog;

		mCookies = ResolveCookies( data.mCookies );

		mUseHttpPostMethod = data.mMethod == THttpRequestMethod.HRM_POST;
		mDelaySec = data.mDelaySec;
	}

	/**
	 * Used on the HTML-parsing path of Decode; with no login data, redirect URLs, cookies and ajax
	 * requests keep their current values.
	 */
	private void ResolveUrlsCookiesAndAjax()
	{
		if ( mLoginData == null )
			return;
		ResolveAdditionalRedirectUrls( mLoginData.AdditionalRedirectUrl() );
		mCookies = ResolveCookies( mLoginData.Cookies() );
		ResolveAjaxRequests( mLoginData.AjaxRequestsData() );
	}

	/**
	 * Walks the spec list item by item, computes one value per item type and appends each
	 * non-empty value to the result, while the log twin gets "UUUUU"/"PPPPP" in place of
	 * credentials. Between START and END conditional-sequence items only the first non-empty value
	 * is appended. Example: items START, quoted text following "a=", literal "x", END on a page
	 * lacking "a=" give "" for the first item, then "x"; a page holding a="y" gives "y", and the
	 * literal is skipped. A null list gives "" and an empty log.
	 */
	private String ResolveSpec( WfHtmlLoginDataSpecList htmlLoginDataSpecList )
	{
		THtmlTextType type;
		String txt;
		WfHtmlLoginDataSpecItem item;
		StringBuilder sbUsed = new StringBuilder ( "" );
		StringBuilder sbLog = new StringBuilder ( "" );
		String value = WfStringUtils.NullString();
		String valueLog = WfStringUtils.NullString();
		boolean usedAtLeastOnceInSequence = false;
		boolean sequence = false;

		if ( htmlLoginDataSpecList != null )
		{
			htmlLoginDataSpecList.StartIteration();
			for ( ; ; )
			{
				item = htmlLoginDataSpecList.NextItem();
				if ( item == null )
					break;
				type = item.Type();
				// The end marker is handled before the skip test below, so a sequence closes even
				// after one of its items was used.
				if ( type == THtmlTextType.HTT_END_CONDITIONAL_SEQUENCE )
				{
					sequence = false;
					continue;
				}
				// inside a conditional sequence only the first non-empty value is used
				if ( sequence && usedAtLeastOnceInSequence )
					continue;
				txt = item.Text();

				switch ( type )
				{
				case HTT_CHECKBOX_IGNORE:
					// The marker flows into the field value; CheckBoxValue later recognises it.
					value = IGNORE_CHECKBOX;
					valueLog = value;
					break;
				case HTT_END_CONDITIONAL_SEQUENCE:
					break;
				case HTT_FOLLOWING_HTML_TEXT_AFTER_1ST_CHAR_DELIM:
					value = FindStringFollowingTextAfterFirstCharacterDelimiter( txt );
					valueLog = value;
					break;
				case HTT_FOLLOWING_URL_TEXT_QUESTION_DELIMITER:
					value = FindUrlStringFollowingTextWithQuestionMarkDelimiter( txt );
					valueLog = value;
					break;
				case HTT_QUOTED_FOLLOWING_HTML_TEXT:
					value = FindHtmlQuotedStringFollowingText( txt );
					valueLog = value;
					break;
				case HTT_JSON_STRING_BY_REALM:
					value = JsonStringByRealm( txt );
					valueLog = value;
					break;
				case HTT_HOST:
					value = Host();
					valueLog = value;
					break;
				case HTT_LITERAL:
					value = txt;
					valueLog = value;
					break;
				case HTT_PARAMETER_FOLLOWING_URL_TEXT:
					value = FindUrlParameterStringFollowingText( txt );
					valueLog = value;
					break;
				case HTT_USERAME:
					// Credentials are counted only when non-empty, and the log carries a fixed
					// mask instead of the real value.
					value = mUsername;
					UpdateCredsUseStatus( value );
					valueLog = "UUUUU";
					break;
				case HTT_PASSWORD:
					value = mPassword;
					UpdateCredsUseStatus( value );
					valueLog = "PPPPP";
					break;
				case HTT_USERNAME_DOMAIN:
					value = UsernameDomain();
					valueLog = value;
					break;
				// A new value is kept in the static field, so a later HTT_TWC_FID_SAME item, in
				// this decoder or another one, repeats it.
				case HTT_TWC_FID_NEW:
					value = TwcWifiFid();
					valueLog = value;
					mTwcWifiFid = value;
					break;
				case HTT_TWC_FID_SAME:
					value = mTwcWifiFid;
					valueLog = value;
					break;
				case HTT_TWC_LAST_VISIT:
					value = TwcWifiLastVisit();
					valueLog = value;
					break;
				case HTT_TWC_NEW_REPEAT:
					value = TwcWifiNewRepeat();
					valueLog = value;
					break;
				case HTT_QUOTED_FOLLOWING_AJAX_TEXT_URL_DECODE:
					// The item text has the form "index:text", where index picks the ajax content
					// slot to search.
					value = WfHtmlUtil.UrlDecode( FindAjaxParameterStringFollowingText( txt ) );
					valueLog = value;
					break;
				case HTT_SCHEME:
					value = Scheme();
					valueLog = value;
					break;
				// continue skips the append step; the flag reset lets this sequence take its own
				// first non-empty value.
				case HTT_START_CONDITIONAL_SEQUENCE:
					sequence = true;
					usedAtLeastOnceInSequence = false;
					continue;
				case HTT_FOLLOWING_URL_TEXT_TO_END_OF_SEARCHED_STRING:
					value = FindUrlStringFollowingTextToEndOfSearchedString( txt );
					valueLog = value;
					break;
				case HTT_QUOTED_FOLLOWING_HREF:
					value = FindHtmlQuotedStringFollowingHref( txt );
					valueLog = value;
					break;
				case HTT_TEXT_BETWEEN_TWO_QUOTES:
					value = findHtmlTextBetweenTwoQuotesString( txt );
					valueLog = value;
					break;
				case HTT_TEXT_TO_NEXT_QUOTED:
					value = FindStringFollowingTextEndQuote( txt );
					valueLog = value;
					break;
				case HTT_FOLLOWING_URL_TEXT_URL_DECODE:
					value = FindUrlParameterStringFollowingText( txt );
					value = WfHtmlUtil.UrlDecode( value );
					valueLog = value;
					break;
				default:
					break;
				}
				// An item that finds nothing contributes nothing and, inside a sequence, lets the
				// next item try.
				if ( value != null && value.length() > 0 )
				{
					sbUsed.append( value );
					sbLog.append( valueLog );
					usedAtLeastOnceInSequence = true;
				}
			}
		}
		mResolvedSpecLog = sbLog.toString();
		return sbUsed.toString();
	}

	private String FindStringFollowingTextEndQuote( String txt )
	{
		WfLog.Debug( module, "FindStringFollowingTextEndQuote( \"" + txt + "\" ) called" );
		return FindStringFollowingTextEndQuote( mHtmlPage, txt );
	}

	/**
	 * Only moves from CUS_NO_CREDS to CUS_CREDS_USED; it never lowers the status and ignores null
	 * or empty credentials.
	 */
	private void UpdateCredsUseStatus( String creds )
	{
		if ( mCredsUseStatus == THtmlLoginCredsUseStatus.CUS_NO_CREDS &&
				creds != null && creds.length() > 0 )
			mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_CREDS_USED;
	}

	/**
	 * Returns null, not an empty list, for a null or empty spec list; specs that resolve to "" are
	 * dropped, so three specs with one empty result give a two-element list.
	 */
	private ArrayList<String> ResolveCookies( ArrayList<WfHtmlLoginDataSpecList> specs )
	{
		if ( specs == null )
			return null;
		int i = 0;
		int count = specs.size();
		if ( count == 0 )
			return null;

		ArrayList<String> resList = new ArrayList<String>();
		String cookieValue;
		WfHtmlLoginDataSpecList spec;

		for ( i = 0; i < count; ++i )
		{
			spec = specs.get( i );
			cookieValue = ResolveSpec( spec );
			if ( cookieValue.length() > 0 )
				resList.add( cookieValue );
		}
		return resList;
	}

	/**
	 * Builds one ajax request from its specs; the request is null when the URL resolves to "", and
	 * then the post message and cookies are not resolved at all.
	 */
	private WfHttpRequestItf ResolveRequestData( WfHttpRequestData reqData )
	{
		WfHttpRequestItf resData = null;
		String url;
		mUrlLog = WfStringUtils.NullString();
		mPostMessageLog = WfStringUtils.NullString();

		url = ResolveSpec( reqData.mUrl );
		mUrlLog = mResolvedSpecLog;
		if ( url != null && url.length() > 0 )
		{
			String postMessage = ResolveSpec( reqData.mPostMessage );
			mPostMessageLog = mResolvedSpecLog;
			ArrayList<String> cookies = ResolveCookies( reqData.mCookies );
			resData = WfHttpRequest.CreateItf(
					reqData.mMethod, url, postMessage, cookies, mUrlLog, mPostMessageLog, reqData.mDelaySec );
		}
		return resData;
	}

	/**
	 * One placeholder per ajax request, so slot i belongs to request i; the required-content map
	 * is created only here, which UpdateAjaxResults and FindAjaxParameterStringFollowingText rely
	 * on.
	 */
	private void InitAjaxUpdateData( ArrayList<WfHttpRequestData> requestData )
	{
		if ( requestData == null )
			return;
		int i;
		int count = requestData.size();
		mAjaxContents = new ArrayList<String>();
		for ( i = 0; i < count; ++i )
		{
			mAjaxContents.add( NO_AJAX_CONTENT);
		}
		mRequiredAjaxContents = BaseUtilExt.createMap();
	}

	/**
	 * The value starts right after the first occurrence of txt and is cut before the first '"'
	 * found from one character further on; it is "" when txt is absent, fewer than two characters
	 * follow it, or no '"' follows.
	 */
	private String FindStringFollowingTextEndQuote( String src, String txt )
	{
		int i;
		int j;
		WfLog.Debug( module, "FindStringFollowingTextEndQuote: src=\"" + BeginningOfString( src ) + ", txt=" + txt );
		String value = "";
		i = src.indexOf( txt );
		if ( i > -1 )
		{
			i += txt.length();
			if ( i + 1 < src.length())
			{
				j = src.indexOf( '"', i + 1 );
				if ( j > 0 )
				{
					value = src.substring( i, j-1 );
					WfLog.Debug( module, "FindQuotedStringFollowingText: found \"" + value + "\"" );
				}
			}
		}
		return value;
	}

	/**
	 * A null entry is kept for each request whose URL resolved to "", so positions in
	 * mAjaxRequests still line up with the ajax content slots; an empty input leaves mAjaxRequests
	 * untouched.
	 */
	private void ResolveAjaxRequests( ArrayList<WfHttpRequestData> requestData )
	{
		if ( requestData == null )
			return;
		int i;
		int count = requestData.size();
		if ( count == 0 )
			return;

		mAjaxRequests = new ArrayList<WfHttpRequestItf>();
		WfHttpRequestItf resData;
		WfHttpRequestData reqData;

		for ( i = 0; i < count; ++i )
		{
			reqData = requestData.get( i );
			resData = ResolveRequestData( reqData );
			if ( resData == null )
			{
				WfLog.Debug( module, "resolved ajax request: index=" + i + " is null" );
			}
			else
			{
				WfLog.Debug( module, "resolved ajax request: index=" + i + ", method=" + resData.Method() +
						", url = " + resData.Url() + ", post=" + resData.PostMessage() + ", cookies=" +
						( resData.Cookies() == null ? "null" : "non-null" ) );
			}
			mAjaxRequests.add( resData );
		}
	}

	private String FindDelimiterTerminatedStringFollowingText( String src, String txt, String terminator )
	{
		if ( src == null || src.length() == 0 ||
				txt == null ||
				terminator == null || terminator.length() == 0 )
			return WfStringUtils.NullString();
		String value;
		int idx1 = src.indexOf( txt );
		if ( idx1 == -1 )
			return WfStringUtils.NullString();

		idx1 += txt.length();
		if ( idx1 == src.length() )
			return WfStringUtils.NullString();

		int idx2 = src.indexOf( terminator, idx1 );
		if ( idx2 == -1 )
			value = src.substring( idx1 );
		else
			value = src.substring( idx1, idx2 );
		return value;
	}

	private String UsernameDomain()
	{
		String domain = FindDelimiterTerminatedStringFollowingText(
				mUsername, "@", END_OF_STRING_DELIMITER );
		if ( domain == null )
			domain = "";
		return "@" + domain;
	}

	private String FindUrlStringFollowingTextToEndOfSearchedString( String txt )
	{
		return FindDelimiterTerminatedStringFollowingText( mHtmlPageUrl, txt, END_OF_STRING_DELIMITER );
	}

	private String FindUrlParameterStringFollowingText( String txt )
	{
		return FindDelimiterTerminatedStringFollowingText( mHtmlPageUrl, txt, "&" );
	}

	private String FindUrlStringFollowingTextWithQuestionMarkDelimiter( String txt )
	{
		return FindDelimiterTerminatedStringFollowingText( mHtmlPageUrl, txt, "?" );
	}

	private String Scheme()
	{
		if ( mHtmlPageUrl == null || mHtmlPageUrl.length() == 0 )
			return WfStringUtils.NullString();
		int idx = mHtmlPageUrl.indexOf( HTTP_SCHEME_TRAIL_DELIMITER );
		if ( idx == -1 )
			return "";
		return mHtmlPageUrl.substring( 0, idx );
	}

	private String Host()
	{
		if ( mHtmlPageUrl == null || mHtmlPageUrl.length() == 0 )
			return WfStringUtils.NullString();
		int start = 0;
		String scheme = Scheme();

		if ( scheme.length() > 0 )
			start = scheme.length() + HTTP_SCHEME_TRAIL_DELIMITER.length();
		int idx = mHtmlPageUrl.indexOf( HTTP_HOST_NAME_POST_DELIMITER, start );
		if ( idx == -1 )
			return mHtmlPageUrl.substring( start );
		return mHtmlPageUrl.substring( start, idx );
	}

	private String FindHtmlQuotedStringFollowingText( String txt )
	{
		WfLog.Debug( module, "FindHtmlQuotedStringFollowingText( \"" + txt + "\" ) called" );
		return FindQuotedStringFollowingText( mHtmlPage, txt );
	}

	private String FindHtmlQuotedStringFollowingHref( String txt )
	{
		WfLog.Debug( module, "FindHtmlQuotedStringFollowingHref( \"" + txt + "\" ) called" );
		return FindQuotedStringFollowingHref( mHtmlPage, txt );
	}

	/**
	 * For "1:token=" slot 1 is searched for "token=" followed by a quoted string. While the slot
	 * still holds the placeholder, its index is recorded as required and "" is returned, so
	 * UpdateAjaxResults re-decodes once content arrives. A prefix that is not a number makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	private String FindAjaxParameterStringFollowingText( String parameter )
	{
		WfLog.Debug( module, "FindAjaxParameterStringFollowingText( \"" + parameter + "\" ) called" );
		String value = "";
		int idx1 = parameter.indexOf( ":" );
		if ( idx1 == -1 )
			return value;
		int index = Integer.parseInt( parameter.substring( 0, idx1 ) );
		String ajaxContent = mAjaxContents.get( index );
		if ( ajaxContent.equals( NO_AJAX_CONTENT ) )
		{
			mRequiredAjaxContents.put( index, null );
			return value;
		}

		int idx2 = idx1 + 1;
		String txt = parameter.substring( idx2 );
		value = FindQuotedStringFollowingText( ajaxContent, txt );
		return value;
	}

	/**
	 * The character right after txt must be a single or double quote; the value runs to the next
	 * same quote that is not preceded by a backslash, with escapes left in. Example: src v="a\"b"
	 * with txt v= gives a\"b. No closing quote gives "".
	 */
	private String FindQuotedStringFollowingText( String src, String txt )
	{
		String value = "";
		int i;
		int j;
		int len;
		char ch;

		WfLog.Debug( module, "FindQuotedStringFollowingText: src=\"" + BeginningOfString( src ) + ", txt=" + txt );

		i = src.indexOf( txt);
		if ( i > -1 )
		{
			i += txt.length();
			ch = src.charAt( i );
			if ( ch != '\"' && ch != '\'' )
			{
				WfLog.Warn( module, "no quoted string following \"" + txt + "\"" );
			}
			else
			{
				len = src.length();
				++i;
				if ( i < len )
				{
					j = i;
					for ( ; ; )
					{
						j = src.indexOf( ch, j ) + 1;
						// j is one past the match, so charAt(j - 2) is the character before the
						// quote; a failed search makes j zero and ends the loop.
						if ( !( j > 0 && src.charAt( j - 2 ) == '\\' ) )
							break;
					}
					if ( j > 0 )
					{
						value = src.substring( i, j - 1 );
						WfLog.Debug( module, "FindQuotedStringFollowingText: found \"" + value + "\"" );
					}
				}
			}
		}
		return value;
	}

	/**
	 * Whatever character follows txt becomes the delimiter, quote or not; a closing delimiter
	 * directly preceded by '"' is passed over. Example: href="/a" with txt href= gives /a.
	 */
	private String FindQuotedStringFollowingHref( String src, String txt )
	{
		WfLog.Debug( "", "FindQuotedStringFollowingHref: src=\"" + BeginningOfString( src ) + ", txt=" + txt );
		String value = "";
		int i;
		int j;
		int len;
		char ch;

		i = src.indexOf( txt );
		if ( i > -1 )
		{
			i += txt.length();
			ch = src.charAt( i );
			++i;
			len = src.length();
			if ( i < len )
			{
				j = i;
				for ( ; ; )
				{
					j = src.indexOf( ch, j ) + 1;
					if ( !( j > 0 && src.charAt( j-2) == '\"' ) )
						break;
				}
				if ( j > 0 )
				{
					value = src.substring( i, j - 1 );
					WfLog.Debug( module, "FindQuotedStringFollowingHref: found \"" + value );
				}
			}
			else
				WfLog.Debug( module, "no quoted string following " + txt );
		}
		return value;
	}

	private String findHtmlTextBetweenTwoQuotesString( String txt )
	{
		WfLog.Debug( module, "findHtmlTextBetweenTwoQuotesString( \"" + txt + "\" ) called" );
		return findTextBetweenTwoQuotesString( mHtmlPage, txt );
	}

	/**
	 * The opening quote may be either kind, but the value ends at the first '"' after it, or at
	 * the first '\'' only when no '"' follows; there is no escape handling. Example: t='ab' gives
	 * ab, while t='a"b' gives a.
	 */
	private String findTextBetweenTwoQuotesString( String src, String txt )
	{
		WfLog.Debug( module, "findTextBetweenTwoQuotesString: src=\"" + BeginningOfString( src ) + ", txt=" + txt );
		String value = "";
		int i;
		int len;
		char ch;

		i = src.indexOf( txt);
		if ( i > -1 )
		{
			i += txt.length();
			ch = src.charAt( i );
			if ( ch != '\"' && ch != '\'' )
			{
				WfLog.Warn( module, "findTextBetweenTwoQuotesString: no quoted string following \"" + txt + "\"" );
			}
			else
			{
				++i;
				len = src.length();
				if ( i < len )
				{
					String valueStr = src.substring( i );
					int valueEnd = valueStr.indexOf( '"' );
					if ( valueEnd <= -1 )
						valueEnd = valueStr.indexOf( '\'' );
					if ( valueEnd > -1 )
					{
						value = valueStr.substring( 0, valueEnd );
						WfLog.Debug( module, "findTextBetweenTwoQuotesString: found \"" + value + "\"" );
					}
					else
						WfLog.Warn( module, "findTextBetweenTwoQuotesString: no quoted string following \"" + txt + "\"" );
				}
			}
		}
		return value;
	}

	/**
	 * The first character of txt is the delimiter and the rest is the text searched for in the
	 * page. Example: "&id=" against a page holding "id=42&x" gives "42"; with no delimiter after
	 * it, the value runs to the end of the page.
	 */
	private String FindStringFollowingTextAfterFirstCharacterDelimiter( String txt )
	{
		WfLog.Debug( module, "FindStringFollowingTextAfterFirstCharacterDelimiter( \"" + txt + "\" ) called" );
		String value = "";
		char delimiter;
		int idx1; // start of the text following the searched text
		int idx2; // delimiter index

		delimiter = txt.charAt( 0 );
		txt = txt.substring( 1 );
		idx1 = mHtmlPage.indexOf( txt );
		if ( idx1 > -1 )
		{
			idx1 += txt.length();
			idx2 = mHtmlPage.indexOf( delimiter, idx1 );
			if ( idx2 == -1 )
			{
				idx2 = mHtmlPage.length();
			}
			value = mHtmlPage.substring( idx1, idx2 );
		}
		return value;
	}
	/**
	 * Only one URL is produced; a spec resolving to "" leaves any earlier list in place.
	 */
	private void ResolveAdditionalRedirectUrls( WfHtmlLoginDataSpecList additionalRedirectUrl )
	{
		ArrayList<String> redUrl;
		String value = ResolveSpec( additionalRedirectUrl );

		if ( value != null && value.length() > 0 )
		{
			redUrl = new ArrayList<String>();
			redUrl.add( value );
			mAdditionalRedirectUrls = redUrl;
		}
	}

	/**
	 * The supplier picks its data from the SSID, the whole page text and the current cookie list.
	 */
	private WfHtmlLoginDataItf GetLoginData()
	{
		WfHtmlLoginDataSupplierItf fds = mLoginFormDataSupplier;
		ArrayList<String> cookies = Cookies();

		if ( fds == null )
			return null;
		return fds.GetLoginDataBySsidAndHtmlPage( mSsid, mHtmlPage, cookies );
	}

	/**
	 * Only the presence of user and password is logged, while the realm id is logged as is.
	 */
	private void SetCredentials ( String user, String password, String realmId )
	{
		WfLog.Debug( module, "Login form credentials: user: " +
				( user == null || user.length() == 0 ? "null" : "***" ) +
				", password: " +
				( password == null || password.length() == 0 ? "null" : "***" ) +
				", realm: " + ( realmId == null || realmId.length() == 0 ? "null" : realmId ) );
		mUsername = user;
		mPassword = password;
		mRealmId = realmId;
	}

	public boolean IsDecoded()
	{ return mIsDecoded; }

	/**
	 * Order matters: CheckForBaseUrl and CheckForImmediateSubmit each move the shared cursor to
	 * the tag they find, so on a first decode the form search starts where the body-tag decode
	 * left off. On a repeated decode the stored form bounds are reused, and DecodeForm moves the
	 * cursor back to the form start.
	 */
	public boolean Decode()
	{
		if ( HttpRequestDataAvailable() )
		{
			WfLog.Debug( module, "Using login data, skipping HTML decoding");
			mIsDecoded = true;
			return mIsDecoded;
		}
		WfLog.Debug( module, "Decoding HTML form..." );
		ResolveUrlsCookiesAndAjax();
		mIsDecoded = true;
		CheckForBaseUrl();
		CheckForImmediateSubmit();
		if ( FormInPage() )
		{
			mIsDecoded = DecodeFormAndBuildSubmitStrings();
		}
		else
			mIsDecoded = false;

		return mIsDecoded;
	}

	public boolean ShouldProceedToNextPage() { return mShouldProceedToNextPage; }
	public String NextPageUrl() { return mNextPageUrl; }

	/**
	 * Decoding, button choice, onclick evaluation, body and URL must run in this order, each
	 * reading the previous step's fields; a WfException stops the chain and reports failure,
	 * leaving the fields as far as they got.
	 */
	private boolean DecodeFormAndBuildSubmitStrings()
	{
		try
		{
			DecodeForm();
			ResolveSubmitInputs();
			EvaluateSubmitButtonOnClick();
			BuildSubmitBody();
			BuildSubmitUrl();
		}
		catch ( WfException e )
		{
			WfLog.Debug( module, "DecodeFormAndBuildSubmitStrings: Exception: " + e.getMessage() );
			return false;
		}
		return true;
	}

	/**
	 * Must follow BuildSubmitBody, because a non-POST form carries the body in the URL. Example:
	 * action "login.php" with body "u=a&p=b" gives "login.php?u=a&p=b", and an action already
	 * holding "?" after its first character gets "&" instead. Additional redirect URLs clear all
	 * submit data and choose GET.
	 */
	private void BuildSubmitUrl() throws WfException {
		String action;

		if ( AdditionalSubmitUrlsAvailable() )
		{
			mSubmitUrl = "";
			mSubmitUrlLog = "";
			mSubmitBody = "";
			mSubmitBodyLog = "";
			mUseHttpPostMethod = false;
		}
		else
		{
			// A supplied "action" spec replaces the form's own action attribute; with neither, the
			// URL is "" plus the query.
			action = SuppliedFieldValue( htmlFormActionAttr, WfStringUtils.NullString() );
			if ( action == null )
				action = mForm.GetAttribute( htmlFormActionAttr );
			if ( action == null )
				action = "";
			mSubmitUrl = action;
			mSubmitUrlLog = action;

			String method = mForm.GetAttribute( htmlFormMethodAttr );
			if ( method != null && method.equalsIgnoreCase( htmlFormMethodValuePost ) )
				mUseHttpPostMethod = true;
			else
			{
				String prefix = mSubmitUrl.indexOf( "?" ) > 0 ? "&" : "?";
				mSubmitUrl = new StringBuilder( mSubmitUrl ).append( prefix ).append( mSubmitBody ).toString();
				mSubmitUrlLog = new StringBuilder( mSubmitUrlLog ).append( prefix ).append( mSubmitBodyLog ).toString();
				mSubmitBody = "";
				mSubmitBodyLog = "";
			}
		}
		WfLog.Debug( module, "Submit URL:" + mSubmitUrlLog );
	}

	private boolean AdditionalSubmitUrlsAvailable()
	{ return mAdditionalRedirectUrls != null && mAdditionalRedirectUrls.size() > 0; }

	/**
	 * Preference order is the first submit input, then the first image input, then the first plain
	 * button; the stored name is null when that element had no name attribute.
	 */
	private String GuessSubmitButton()
	{
		if ( mSubmitButtonCount >= 1 )
			return mFirstSubmitButtonName;
		if ( mImageButtonCount >= 1 )
			return mFirstImageButtonName;
		if ( mPlainButtonCount >= 1 )
			return mFirstPlainButtonName;
		return WfStringUtils.NullString();
	}

	/**
	 * A body supplied by the login data replaces the form fields entirely; otherwise each
	 * collected element is encoded in page order through the shared builders.
	 */
	private void BuildSubmitBody() throws WfException {
		int i;
		int count;
		WfHtmlLoginDataItf ld = mLoginData;
		String submitBody = ResolveSpec( ld != null ? ld.SubmitBody() : null );
		String submitBodyLog = mResolvedSpecLog;

		if ( submitBody != null && submitBody.length() > 0 ) {
			// The 27-character guard and end offset bound the copied text: since "clientMac="
			// takes 10 of the 27, at most 17 characters follow it in the appended parameter.
			if ( mHtmlPageUrl != null && mHtmlPageUrl.length() >= 27){
				WfLog.Debug( "LoginDataSupplier", "mHtmlPageUrl: " + mHtmlPageUrl );
				// When the page URL contains "clientMac=", the characters from the end of its last
				// occurrence up to offset 27 from its start (or the end of the URL) are appended to
				// the supplied body as a clientMac parameter.
				int lastIndexOfClientMac = mHtmlPageUrl.lastIndexOf("clientMac=");
				if (mHtmlPageUrl.contains("clientMac=")){
					String clientMac = mHtmlPageUrl.substring(
							lastIndexOfClientMac + "clientMac=".length(), Math.min(lastIndexOfClientMac + 27, mHtmlPageUrl.length()));
					WfLog.Debug( "LoginDataSupplier", "clientMac: " + clientMac );
					submitBody = new StringBuilder (submitBody).append("&clientMac=").append(clientMac).toString();
					submitBodyLog = new StringBuilder (submitBodyLog).append("&clientMac=").append(clientMac).toString();
				}
			}
			mSubmitBody = submitBody;
			mSubmitBodyLog = submitBodyLog;
			WfLog.Debug( module, "Submit body from login data: " + mSubmitBodyLog );
		} else {
			count = mElements.size();
			for ( i = 0; i < count; ++i )
				AddToSubmitBody( mElements.get( i ) );
			mSubmitBody = mSubmitBodySb.toString();
			mSubmitBodyLog = mSubmitBodyLogSb.toString();
			WfLog.Debug( module, "Submit body from form inputs: " + mSubmitBodyLog );
		}
	}

	/**
	 * A submit button name from the login data wins; an empty one falls back to the guess from the
	 * decoded buttons.
	 */
	private void ResolveSubmitInputs()
	{
		if ( mLoginData != null )
			mSubmitButtonName = mLoginData.SubmitButtonName();
		if ( mSubmitButtonName == null || mSubmitButtonName.length() == 0 )
			mSubmitButtonName = GuessSubmitButton();
	}

	/**
	 * The default is returned when no map or no entry exists; an entry that resolves to "" still
	 * replaces the page's default value.
	 */
	private String SuppliedFieldValue ( String name, String defaultValue )
	{
		String value = defaultValue;
		WfHtmlLoginDataSpecList spec;
		if ( mSuppliedFieldValues != null )
		{
			spec = mSuppliedFieldValues.get( name );
			if ( spec != null )
			{
				value = ResolveSpec( spec );
			}
		}
		return value;
	}

	/**
	 * Tries the type helpers in order and stops at the first one whose result is non-null. Hidden,
	 * email, tel and checkbox fields take the supplied or page value; the chosen submit button
	 * takes its value by name; text fields get mUsername when it is non-null and password fields
	 * get mPassword, either of which marks the credentials as used.
	 */
	private String CalculatedValue ( String name, String type, String defaultValue )
	{
		String val;
		String value = WfStringUtils.NullString();

		value = SuppliedFieldValue( name, defaultValue );
		// Replacing null with "" lets a helper whose type matches return a non-null result even
		// when the field has no value.
		if ( value == null )
			value = "";
		val = HiddenValue( type, value );
		if ( val != null )
			return val;
		val = EmailValue( type, value );
		if ( val != null )
			return val;
		val = TelValue( type, value );
		if ( val != null )
			return val;
		val = CheckBoxValue( type, value );
		if ( val != null )
			return val;
		val = SubmitValue( name, type, value );
		if ( val != null )
			return val;
		val = UsernameValue( type );
		if ( val != null )
		{
			mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_CREDS_USED;
			return val;
		}
		val = PasswordValue( type );
		if ( val != null )
		{
			mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_CREDS_USED;
			return val;
		}
		val = TextValue( type, value );
		if ( val != null )
			return val;
		return SelectValue( type, value );
	}

	private String UsernameValue( String type )
	{
		String value;

		if ( type.equalsIgnoreCase( htmlFormInputTypeValueEmail ) ||
			 type.equalsIgnoreCase( htmlFormInputTypeValueText ) )
		{
			value = mUsername;
		}
		else
			value = WfStringUtils.NullString();
		return value;
	}

	private String PasswordValue( String type )
	{
		String value;

		if ( type.equalsIgnoreCase( htmlFormInputTypeValuePassword ) )
		{
			value = mPassword;
		}
		else
			value = WfStringUtils.NullString();
		return value;
	}

	private String HiddenValue( String type, String value )
	{
		if ( !type.equalsIgnoreCase( htmlFormInputTypeValueHidden ) )
			return WfStringUtils.NullString();
		return value;
	}
	private String TextValue( String type, String value )
	{
		if ( !type.equalsIgnoreCase( htmlFormInputTypeValueText ) )
			return WfStringUtils.NullString();
		return value;
	}
	private String SelectValue( String type, String value )
	{
		if ( !type.equalsIgnoreCase( htmlFormSelectTag ) )
			return WfStringUtils.NullString();
		return value;
	}
	private String EmailValue( String type, String value )
	{
		if ( !type.equalsIgnoreCase( htmlFormInputTypeValueEmail ) )
			return WfStringUtils.NullString();
		return value;
	}
	private String TelValue( String type, String value )
	{
		if ( !type.equalsIgnoreCase( htmlFormInputTypeValueTel ) )
			return WfStringUtils.NullString();
		return value;
	}
	/**
	 * An unvalued checkbox is sent as "on"; the ignore marker yields a non-match, so the field
	 * falls through to the remaining helpers.
	 */
	private String CheckBoxValue( String type, String value )
	{
		String val = WfStringUtils.NullString();

		if ( !type.equalsIgnoreCase( htmlFormInputTypeValueCheckbox ) ||
			 value.equals( IGNORE_CHECKBOX ) )
		{
			return val;
		}
		val = value == null || value.length() == 0 ? "on" : value;
		return val;
	}

	/**
	 * Matches by name alone, whatever the type, so the chosen button sends its own page or
	 * supplied value.
	 */
	private String SubmitValue( String name, String type, String value )
	{
		boolean isSubmit;
		String val = WfStringUtils.NullString();

		isSubmit = mSubmitButtonName != null && mSubmitButtonName.equals( name );
		if ( !isSubmit )
			return val;
		val = value;
		return val;
	}

	/**
	 * Elements without a name are never sent; a null calculated value leaves the element out.
	 */
	private void AddToSubmitBody( WfHtmlElement element ) throws WfException {
		String name = element.GetAttribute( htmlFormInputNameAttr );
		String type;
		String value;
		String defaultValue;
		String defImageCoord;

		if ( name== null || name.length() == 0 )
			return;
		type = FormElementType( element );
		defaultValue = element.GetAttribute( htmlFormInputValueAttr );
		value = CalculatedValue( name, type, defaultValue );
		if ( value == null )
			return;

		if ( type.equals( htmlFormInputTypeValueImage ) )
		{
			// Each axis coordinate is halved before sending, so the body gets name.x=10&name.y=10.
			defImageCoord = "20";
			AddImageToSubmitBody( name, value, defImageCoord, defImageCoord );
		}
		else
		{
			AddToSubmitBody( name, value );
			// The log shows "*****" for password fields and for text fields whose name starts with
			// "u".
			AddToSubmitBodyLog( name, ( ( name.startsWith( "u" ) && type.equals( htmlFormInputTypeValueText ) ) ||
										  type.equals( htmlFormInputTypeValuePassword ) ) ?
								"*****" : value );
		}
	}

	/**
	 * Must run after DecodeForm has filled mElementsByName and before BuildSubmitBody. Example:
	 * onclick "document.forms[0].act.value='go';document.forms[0].submit()" gives two statements;
	 * the submit call is skipped, and the first sets attribute "value" of the element named "act"
	 * to "go", so the body then carries act=go.
	 */
	private void EvaluateSubmitButtonOnClick() throws WfException
	{
		if ( mSubmitButtonName == null )
			return;
		WfHtmlElement element = mElementsByName.get( mSubmitButtonName );
		if ( element == null )
			return;
		String onclick = element.GetAttribute( htmlFormInputOnClickAttr );
		if ( onclick == null )
			return;

		onclick = WfStringUtils.RemoveSpacesAndControls( onclick );
		ArrayList <String> statementList = WfStringUtils.Split( onclick, ";" );

		EvaluateJsStatements( statementList );
	}

	private void EvaluateJsStatements( ArrayList <String>statementList )
	{
		int i;
		int count = statementList.size();
		String jsStmt;

		for ( i = 0; i < count; ++i )
		{
			jsStmt = statementList.get( i );
			EvaluateJsStatement( jsStmt );
		}
	}

	/**
	 * For a form named "login" this gives "document.login.", the prefix a statement must start
	 * with to address that form's elements.
	 */
	private String ElementAccessFromFormName( String name )
	{
		return "document." + name + ".";
	}

	/**
	 * Returns the index just past "document.forms[0]." or the named-form prefix, or -1 when the
	 * statement addresses neither.
	 */
	private int FormElementAccessExpression( String jsStmt )
	{
		String elementCall;
		int i = -1;

		if ( jsStmt.startsWith( jsHtmlDomForm0ElementAccess ) )
			i = jsHtmlDomForm0ElementAccess.length();
		else
		{
			String formName = mForm.GetAttribute( htmlFormInputNameAttr );
			if ( formName != null )
			{
				elementCall = ElementAccessFromFormName( formName );
				if ( jsStmt.startsWith( elementCall ) )
					i = elementCall.length();
			}
		}
		return i;
	}

	/**
	 * Returns the index just past the first "." after the element name, where the attribute name
	 * begins, or -1.
	 */
	private int ElementAttributeAccessExpression( String jsStmt, int idx )
	{
		int result = jsStmt.indexOf( jsHtmlMemberAccess, idx );
		if ( result != -1 )
			result += jsHtmlMemberAccess.length();
		return result;
	}

	/**
	 * The value must be enclosed in matching single or double quotes; an unquoted or unterminated
	 * value yields WfStringUtils.NullString().
	 */
	private String QuotedValueWithQuotesRemoved( String jsStmt, int idx )
	{
		char ch = jsStmt.charAt( idx );

		if ( ch != '\'' && ch != '"' )
			return WfStringUtils.NullString();
		++idx;
		int idx1 = jsStmt.indexOf( ch, idx );
		if ( idx1 == -1 )
			return WfStringUtils.NullString();
		return jsStmt.substring( idx, idx1 );
	}

	private void AssignAttributeValue( String jsStmt, int elemIdx, int attrIdx, int assignIdx )
	{
		// Traced for "document.forms[0].act.value='go'": element start 18 and "." at 21 give
		// "act", the attribute spans 22 to the "=" at 27, giving "value", and the quoted value
		// from 28 is "go".
		String elemName = jsStmt.substring( elemIdx, attrIdx - jsHtmlMemberAccess.length() );
		String attrName = jsStmt.substring( attrIdx, assignIdx );
		int valIdx = assignIdx + jsOperatorAssign.length();
		String attrValue = QuotedValueWithQuotesRemoved( jsStmt, valIdx );
		WfHtmlElement element = mElementsByName.get( elemName );
		if ( element != null ) // a member that is not a named input or select changes no field
			element.AddAttribute( attrName, attrValue );
	}

	/**
	 * Statements ending in ".submit()" only trigger the form submit, so they set nothing.
	 */
	private void EvaluateJsStatement( String jsStmt )
	{
		int idx1;
		int idx2;
		int idx3;

		if ( jsStmt.endsWith( jsHtmlDomSubmitCall ) )
			return;
		idx1 = FormElementAccessExpression( jsStmt );
		if ( idx1 == -1 )
			return;
		idx2 = ElementAttributeAccessExpression( jsStmt, idx1 );
		if ( idx2 == -1 )
			return;
		idx3 = jsStmt.indexOf( jsOperatorAssign, idx2 );
		if ( idx3 == -1 )
			return;
		AssignAttributeValue( jsStmt, idx1, idx2, idx3 );
	}

	private boolean IsInputType( String type, String typeText )
	{
		return type != null && type.equalsIgnoreCase( typeText );
	}

	private void AddToSubmitBody( String name, String value )
	{
		AddToSubmitBody( name, value, mSubmitBodySb );
	}

	private void AddToSubmitBodyLog( String name, String value )
	{
		AddToSubmitBody( name, value, mSubmitBodyLogSb );
	}

	/**
	 * Pairs are joined with "&" and both halves URL-encoded; a null name or value adds nothing.
	 */
	private void AddToSubmitBody( String name, String value, StringBuilder sb )
	{
		String encodedName;
		String encodedValue;

		if ( name == null || value == null )
			return;

		if ( sb.length() > 0 )
			sb.append( "&" );
		encodedName = WfHtmlUtil.UrlEncode( name );
		encodedValue = WfHtmlUtil.UrlEncode( value );
		sb.append( encodedName );
		sb.append( "=" );
		sb.append( encodedValue );
		WfLog.Debug( module, UrlEncodeLog( value, encodedValue ) );
	}

	/**
	 * Replaces every occurrence of creds with the placeholder: "joe:pw" with "joe" becomes
	 * "UUUUU:pw"; with no occurrence, or empty creds, the input is returned unchanged.
	 */
	private String ReplaceCreds( String input, String creds, String placeholder )
	{
		if ( creds == null || creds.length() == 0 )
			return input;

		StringBuilder sb = new StringBuilder( "" );
		int idx1;
		int src = 0;

		for ( ; ; )
		{
			idx1 = input.indexOf( creds, src );
			if ( idx1 == -1 )
				break;
			sb.append( input.substring( src, idx1) );
			sb.append( placeholder );
			src = idx1 + creds.length();
		}
		if ( sb.length() > 0 )
		{
			sb.append( input.substring( src ) );
			input = sb.toString();
		}

		return input;
	}

	/**
	 * When masking changed the input, the encoded output is withheld, since it would still carry
	 * the credentials.
	 */
	private String UrlEncodeLog( String input, String encodedValue )
	{
		final String PPPPP = "PPPPP";
		final String UUUUU = "UUUUU";
		String masked = ReplaceCreds( ReplaceCreds( input, mUsername, UUUUU ), mPassword, PPPPP );
		StringBuilder sb = new StringBuilder( "url encode: input: " ).append( masked )
							.append( ", output: " );
		if ( !input.equals( masked ) )
			sb.append( "N/A (contains credentials)" );
		else
			sb.append( encodedValue );

		return sb.toString();
	}

	private void AddImageToSubmitBody( String name, String value, String x, String y )
	{
		AddClickCoordinateToSubmitBody( name, "x", x );
		AddClickCoordinateToSubmitBody( name, "y", y );

		if ( value != null && value.length() > 0 )
		{
			AddToSubmitBody( name, value );
			AddToSubmitBodyLog( name, value );
		}
	}

	/**
	 * A given coordinate is parsed and halved with integer division, so "21" becomes "10"; text
	 * that is not a number makes Integer.parseInt throw.
	 */
	private void AddClickCoordinateToSubmitBody( String name, String axis, String value )
	{
		if ( value == null )
		{
			value = htmlFormInputDefaultCoord;
		}
		else
		{
			int val = Integer.parseInt( value );
			val /= 2;
			value = Integer.toString( val );
		}
		StringBuilder sb = new StringBuilder( name )
				.append( jsHtmlMemberAccess).append( axis );
		AddToSubmitBody( sb.toString(), value  );
		AddToSubmitBodyLog( sb.toString(), value  );
	}

	private String FormLog()
	{
		WfHtmlElement form = mForm;
		StringBuilder sb = new StringBuilder ( "Form: ");
		if( form == null )
			sb.append( "null" );
		else
		{
			String attr = form.GetAttribute( htmlFormInputNameAttr );
			if ( attr != null )
				sb.append( "name=" ).append( attr );
			attr = form.GetAttribute( htmlFormActionAttr );
			if ( attr != null )
				sb.append( ", action=" ).append( attr );
			attr = form.GetAttribute( htmlFormMethodAttr );
			if ( attr != null )
				sb.append( ", method=" ).append( attr );
		}
		return sb.toString();
	}

	/**
	 * Attribute names are lower-cased when parsed but values are not, so the type keeps the page's
	 * case; a select with no type attribute reports "select", any other element "text".
	 */
	private String FormElementType( WfHtmlElement element )
	{
		String type = element.GetAttribute( htmlFormInputTypeAttr );
		if ( type == null )
		{
			if ( element.Tag().equals( htmlFormSelectTag ) )
				type = htmlFormSelectTag;
			else
				type = htmlFormInputTypeValueText;
		}
		return type;
	}

	/**
	 * A password field means the page asks for credentials, so the accept-terms guess set by
	 * FormInPage is dropped; the count and first name of each button kind feed GuessSubmitButton.
	 */
	private void HandleElementOfSpecificType( WfHtmlElement element )
	{
		String type = FormElementType( element );

		if ( mIsAcceptTerms && IsInputType( type, htmlFormInputTypeValuePassword ) )
			mIsAcceptTerms = false;
		if ( IsInputType( type, htmlFormInputTypeValueSubmit ) )
		{
			++mSubmitButtonCount;
			if ( mSubmitButtonCount == 1 )
				mFirstSubmitButtonName = element.GetAttribute( htmlFormInputNameAttr );
		}
		else if ( IsInputType( type, htmlFormInputTypeValueImage ) )
		{
			++mImageButtonCount;
			if ( mImageButtonCount == 1 )
				mFirstImageButtonName = element.GetAttribute( htmlFormInputNameAttr );
		}
		else
		if ( IsInputType( type, htmlFormInputTypeValueButton ) )
		{
			++mPlainButtonCount;
			if ( mPlainButtonCount == 1 )
				mFirstPlainButtonName = element.GetAttribute( htmlFormInputNameAttr );
		}
	}
	private void DecodeForm() throws WfException {
		WfHtmlElement element;

		// A repeated decode (UpdateAjaxResults) starts the inputs, the body and the button counts afresh.
		mElements.clear();
		mSubmitBodySb.setLength( 0 );
		mSubmitBodyLogSb.setLength( 0 );
		mSubmitButtonCount = mImageButtonCount = mPlainButtonCount = 0;
		// The cursor goes back to the form start, so the first element decoded is the form tag
		// itself.
		mHttpBodyIndex = mFormStartIndex;
		mForm = DecodeElement( ELEMENT_CONTENT.ET_IGNORE );
		WfLog.Debug( module,  FormLog() );
		// Tags other than input and select, closing tags included, are decoded and discarded; a
		// null element only comes at the page end, where the cursor is past the form end and the
		// loop stops.
		for ( ; ; )
		{
			if ( mHttpBodyIndex < mFormEndIndex )
			{
				element = DecodeElement( ELEMENT_CONTENT.ET_IGNORE );
				if ( IsFormElement( element ) )
				{
					WfLog.Debug( module, element.ElementLog() );
					mElements.add( element );
					HandleElementOfSpecificType( element );
				}
			}
			else
				break;
		}
	}

	private boolean IsFormElement( WfHtmlElement element )
	{
		if ( element == null )
			return false;
		String tag = element.Tag();
		return tag.equalsIgnoreCase( htmlFormInputTag ) ||
						tag.equalsIgnoreCase( htmlFormSelectTag );
	}

	/**
	 * Returns null at the page end. An unusable name such as "h1" gives a bare element with no
	 * attributes read, and the next search for '<' moves past the rest of that tag. A select's
	 * body is skipped whole, since its options add nothing to the body.
	 */
	private WfHtmlElement DecodeElement( ELEMENT_CONTENT keepContent ) throws WfException
	{
		ATTR_LIST_STATUS attrListStatus;

		SeekNextElement();
		if ( mHttpBodyIndex >= mHtmlPageSize )
			return null;
		SkipTagStartDelimiters();
		String name = DecodeName();

		WfHtmlElement element = WfHtmlElement.Create( name );
		if ( IsNameUselessForSubmitBody( name ) )
			return element;

		for ( ; ; )
		{
			attrListStatus = GetNextElementAttribute( element );
			if ( attrListStatus != ATTR_LIST_STATUS.ALS_MORE_ATTRIBUTES )
				break;
		}
		if ( attrListStatus == ATTR_LIST_STATUS.ALS_ELEMENT_CONTENT )
		{
			if ( keepContent == ELEMENT_CONTENT.ET_KEEP )
				GetElementShortContent( element );
			else if ( name.equals( htmlFormSelectTag ) )
				GoPastElementEndTag( element ); // all the information (select options) and creds-independent
												// so no point to copying the entire section
		}
		return element;
	}

	/**
	 * Content is kept only when a closing tag follows and the content is between 1 and 511
	 * characters; otherwise the cursor stays after the opening tag.
	 */
	private void GetElementShortContent( WfHtmlElement element ) throws WfException
	{
		int idx = IndexOfTagIgnoreCase( mHttpBodyIndex, element.Tag(), TAG_POS.TP_CLOSE, TAG_ATTR.TA_NO_ATTRIBUTES );
		int contentLength = idx - mHttpBodyIndex;
		if ( contentLength > 0 && contentLength < MAX_ELEMENT_CONTENT_LENGTH_TO_KEEP )
		{
			element.SetContent( mHtmlPage.substring( mHttpBodyIndex, idx ) );
			mHttpBodyIndex = idx + ElementTag( element.Tag(), TAG_POS.TP_CLOSE, TAG_ATTR.TA_NO_ATTRIBUTES ).length();
		}
	}

	private void GoPastElementEndTag( WfHtmlElement element ) throws WfException
	{
		int idx = IndexOfTagIgnoreCase( mHttpBodyIndex, element.Tag(), TAG_POS.TP_CLOSE, TAG_ATTR.TA_NO_ATTRIBUTES );
		if ( idx == -1 )
			return; // no closing tag found: the cursor stays after the opening tag
		idx += ElementTag( element.Tag(), TAG_POS.TP_CLOSE, TAG_ATTR.TA_NO_ATTRIBUTES ).length();
		mHttpBodyIndex = idx;
	}

	/**
	 * With no further '<', the cursor is set to the page size, which callers treat as the end.
	 */
	private void SeekNextTag() throws WfException
	{
		mHttpBodyIndex = mHtmlPage.indexOf( '<', mHttpBodyIndex );
		if ( mHttpBodyIndex == -1 )
			mHttpBodyIndex = mHtmlPageSize;
	}

	/**
	 * Loops because a comment or CDATA section may be followed directly by another one.
	 */
	private void SeekNextElement() throws WfException
	{
		SeekNextTag();
		while( SkippingComment() || SkippingCdata() )
		{
			SeekNextTag();
		}
	}

	/**
	 * Skips only when the start delimiter sits exactly at the cursor; the cursor then moves past
	 * the end delimiter, and a missing end delimiter throws WfException.
	 */
	private boolean SkippingDelimitedSection( String startDelimiter, String endDelimiter  ) throws WfException {
		int i;
		int j;
		boolean skipped = false;
		i = mHtmlPage.indexOf( startDelimiter, mHttpBodyIndex );
		if ( i == mHttpBodyIndex )
		{
			j = mHtmlPage.indexOf( endDelimiter, mHttpBodyIndex );
			mHttpBodyIndex = j;
			if ( j == -1 )
			{
				throw new WfException( "SkippingComment: missing end of comment." );
			}
			else
			{
				mHttpBodyIndex = j + endDelimiter.length();
				if ( WfLog.mLevel >= 4 )
				{
					WfLog.Debug( module, "Found HTML comment: " +
							mHtmlPage.substring( i, mHttpBodyIndex ) );
				}
				skipped = true;
			}
		}

		return skipped;
	}

	private boolean SkippingComment() throws WfException
	{
		return SkippingDelimitedSection( "<!--", "-->" );
	}

	private boolean SkippingCdata() throws WfException
	{
		return SkippingDelimitedSection( "<![CDATA[", "]]>" );
	}

	/**
	 * Reads one attribute: a quoted value runs to the matching quote, passing over
	 * backslash-escaped ones, while an unquoted value stops at '>' or whitespace. Example:
	 * name=user stores "name" -> "user" and maps "user" to this element. An attribute without "="
	 * is dropped when a legal name character follows; any other character that does not end the
	 * tag throws WfException.
	 */
	private ATTR_LIST_STATUS GetNextElementAttribute( WfHtmlElement element ) throws WfException {
		char ch;
		char sep = '?';
		int i;
		int j;

		SkipSpaces();
		ATTR_LIST_STATUS attrListStatus = IsTagEnd();
		if ( attrListStatus != ATTR_LIST_STATUS.ALS_MORE_ATTRIBUTES )
			return attrListStatus;
		String name = DecodeName();
		SkipSpaces();
		if ( mHttpBodyIndex >= mHtmlPageSize )
			return ATTR_LIST_STATUS.ALS_ELEMENT_END;
		ch = mHtmlPage.charAt( mHttpBodyIndex );
		if ( ch == '=' ) {
			String value = WfStringUtils.NullString();
			++mHttpBodyIndex;
			if ( mHttpBodyIndex >= mHtmlPageSize )
				return ATTR_LIST_STATUS.ALS_ELEMENT_END;
			SkipSpaces();
			if ( mHttpBodyIndex >= mHtmlPageSize )
				return ATTR_LIST_STATUS.ALS_ELEMENT_END;

			ch = mHtmlPage.charAt( mHttpBodyIndex );
			if ( ch == '"' || ch == '\'' )
			{
				sep = ch;
				++mHttpBodyIndex;
				i = mHttpBodyIndex;
				if ( mHttpBodyIndex >= mHtmlPageSize )
					return ATTR_LIST_STATUS.ALS_ELEMENT_END;
				j = -1;
				while ( true )
				{
					j = mHtmlPage.indexOf( sep, mHttpBodyIndex );
					mHttpBodyIndex = j + 1;
					if ( !(j > 0 && mHtmlPage.charAt( j-1) == '\\') )
					{
						break;
					}
				}
				// With no closing quote, indexOf gives -1 and the value runs to the end of the page.
				// No value is taken, and the check further down turns that into ALS_ELEMENT_END.
				if ( mHttpBodyIndex > 0 )
					value = mHtmlPage.substring( i, mHttpBodyIndex - 1 );
				else
					mHttpBodyIndex = mHtmlPageSize;
			}
			else
			{
				i = mHttpBodyIndex;
				j = i;
				while ( j < mHtmlPageSize )
				{
					ch = mHtmlPage.charAt( j );
					if ( ch == '>' || Character.isWhitespace( ch ) )
						break;
					++j;
				}
				mHttpBodyIndex = j;
				value = mHtmlPage.substring( i, mHttpBodyIndex );
			}
			if ( !IsNameUselessForSubmitBody( name ) )
			{
				if ( value != null  )
				{
					String lowercaseName = name.toLowerCase();

					element.AddAttribute( lowercaseName, value );
					if ( lowercaseName.equals( htmlFormInputNameAttr ) )
					{
						mElementsByName.put( value, element );
					}
				}
			}
			// A cursor at zero or below, or at or past the page end, ends the element.
			if ( mHttpBodyIndex <= 0 || mHttpBodyIndex >= mHtmlPageSize )
				return ATTR_LIST_STATUS.ALS_ELEMENT_END;
			return ATTR_LIST_STATUS.ALS_MORE_ATTRIBUTES;
		}
		if ( IsLegalHtmlIdChar( ch ) )
		{
			return ATTR_LIST_STATUS.ALS_MORE_ATTRIBUTES;
		}
		attrListStatus = IsTagEnd();
		if ( attrListStatus == ATTR_LIST_STATUS.ALS_MORE_ATTRIBUTES )
			throw new WfException( "GetNextElementAttribute: Form decoding failed." );
		return attrListStatus;
	}

	/**
	 * "/>" consumes two characters and ends the element, ">" consumes one and reports content;
	 * with fewer than two characters left the element is reported as ended.
	 */
	private ATTR_LIST_STATUS IsTagEnd()
	{
		char ch1;
		char ch2;

		if ( mHttpBodyIndex+1 >= mHtmlPageSize )
			return ATTR_LIST_STATUS.ALS_ELEMENT_END;

		ch1 = mHtmlPage.charAt( mHttpBodyIndex );
		ch2 = mHtmlPage.charAt( mHttpBodyIndex + 1 );
		if ( ch1 == '/' && ch2 == '>' )
		{
			mHttpBodyIndex += 2;
			return ATTR_LIST_STATUS.ALS_ELEMENT_END;
		}
		if ( ch1 == '>' )
		{
			++mHttpBodyIndex;
			return ATTR_LIST_STATUS.ALS_ELEMENT_CONTENT;
		}
		return ATTR_LIST_STATUS.ALS_MORE_ATTRIBUTES;
	}

	private void SkipSpaces()
	{
		char ch;

		while ( mHttpBodyIndex < mHtmlPageSize )
		{
			ch = mHtmlPage.charAt( mHttpBodyIndex );
			if ( !Character.isWhitespace( ch ) )
				break;
			++mHttpBodyIndex;
		}
	}

	/**
	 * Character.isLetterOrDigit accepts letters and digits beyond ASCII as well.
	 */
	private boolean IsLegalHtmlIdChar( char ch )
	{
		return Character.isLetterOrDigit( ch ) ||
				ch == '_' ||
				ch == '-' ||
				ch == ':' ||
				ch == '.';
	}
	private  boolean IsNameUselessForSubmitBody( String name ){
		return name == null || name.equals( NON_LETTER_NAME );
	}

	/**
	 * Reads the longest run of legal characters, but keeps the name only when every character is a
	 * letter: "input" stays, while "h1" and "data-x" become NON_LETTER_NAME. An empty run throws
	 * WfException carrying the cursor position and the character found.
	 */
	private String DecodeName() throws WfException {
		char ch = '?';
		boolean failedToFindLetter = false;
		StringBuilder sb = new StringBuilder( "" );
		String name = WfStringUtils.NullString();

		while ( mHttpBodyIndex < mHtmlPageSize )
		{
			ch = mHtmlPage.charAt( mHttpBodyIndex );
			if ( IsLegalHtmlIdChar( ch ) )
			{
				if ( !failedToFindLetter )
				{
					sb.append( ch );
					if ( !Character.isLetter( ch ) )
						failedToFindLetter = true;
				}
			}
			else
				break;
			++mHttpBodyIndex;
		}
		if ( failedToFindLetter )
			name = NON_LETTER_NAME;
		else
			name = sb.toString();
		if ( name.length() == 0 )
		{
			throw new WfException( "DecodeName: Name not found. Http body index=" + ( mHttpBodyIndex- 1 ) + ", char=" + ch);
		}
		return name;
	}

	/**
	 * Skipping "<" and then "/" lets a closing tag such as "</div>" decode by its bare name.
	 */
	private void SkipTagStartDelimiters() {
		if ( mHttpBodyIndex < mHtmlPageSize && mHtmlPage.charAt( mHttpBodyIndex ) == '<' )
			++mHttpBodyIndex;
		if ( mHttpBodyIndex < mHtmlPageSize && mHtmlPage.charAt( mHttpBodyIndex ) == '/' )
			++mHttpBodyIndex;
	}

	public boolean UseHttpPostMethod () {
		return mUseHttpPostMethod;
	}

	public int DelaySec () {
		return mDelaySec;
	}

	public String SubmitUrl () {
		return mSubmitUrl;
	}

	public String SubmitUrlLog () {
		return mSubmitUrlLog;
	}

	public String SubmitBody () {
		return mSubmitBody;
	}

	public String SubmitBodyLog () {
		return mSubmitBodyLog;
	}

	private String LeadingTagNameDelimiter( TAG_POS pos )
	{
		String result;

		if ( pos == TAG_POS.TP_OPEN )
			result = "<";
		else
			result = "</";
		return result;
	}

	private String TrailingTagNameDelimiter( TAG_POS pos, TAG_ATTR attr )
	{
		if ( pos == TAG_POS.TP_OPEN && attr == TAG_ATTR.TA_HAS_ATTRIBUTES )
			return " ";
		return ">";
	}

	private String ElementTag ( String tag, TAG_POS pos, TAG_ATTR attr ) {
		StringBuilder sb = new StringBuilder( LeadingTagNameDelimiter( pos ) );
		sb.append( tag );
		sb.append( TrailingTagNameDelimiter( pos, attr ) );
		return sb.toString();
	}

	/**
	 * Finds each "<" or "</" from src and compares the full pattern ignoring case, so "<FORM
	 * action" matches "<form ". The space in the pattern must be a literal space, and a match
	 * whose end would reach the page end returns -1. A negative src makes String.indexOf start at
	 * zero.
	 */
	private int IndexOfTagIgnoreCase( int src, String tag, TAG_POS pos, TAG_ATTR attr )
	{
		int i;
		int j;

		tag = ElementTag( tag, pos, attr );
		String prefix = LeadingTagNameDelimiter( pos );
		for ( ; ; )
		{
			i = mHtmlPage.indexOf( prefix, src );
			if ( i == -1 )
				break;
			j = i + tag.length();
			if ( j >= mHtmlPageSize )
			{
				i = -1;
				break;
			}
			String tagWithStartingLtOrLtSlash = mHtmlPage.substring( i, j );
			if ( tag.equalsIgnoreCase( tagWithStartingLtOrLtSlash ) )
				break;
			src = i+1;
		}
		return i;
	}

	private boolean FormBodyFound ()
	{
		return mFormStartIndex > 0 && mFormEndIndex > 0;
	}

	/**
	 * On a first decode the search starts at the page start; a found base tag moves the cursor
	 * there, and a decoding failure leaves mHtmlBaseUrl unset.
	 */
	private void CheckForBaseUrl()
	{
		int i = IndexOfTagIgnoreCase( mHttpBodyIndex, htmlBaseTag, TAG_POS.TP_OPEN, TAG_ATTR.TA_HAS_ATTRIBUTES );
		if ( i == -1 )
			return;
		mHttpBodyIndex = i;
		try
		{
			mBase = DecodeElement( ELEMENT_CONTENT.ET_IGNORE );
			mHtmlBaseUrl = CalculateBaseUrl();
		}
		catch ( WfException e )
		{
			// ignored: the base URL stays unset
		}
	}

	private String CalculateBaseUrl()
	{
		String baseUrl;

		if ( mBase == null )
			baseUrl = WfStringUtils.NullString();
		else
			baseUrl = mBase.GetAttribute( htmlBaseHrefAttr );
		return baseUrl;
	}

	private void CheckForImmediateSubmit()
	{
		int i = IndexOfTagIgnoreCase( mHttpBodyIndex, htmlBodyTag, TAG_POS.TP_OPEN, TAG_ATTR.TA_HAS_ATTRIBUTES );
		if ( i == -1 )
			return;
		mHttpBodyIndex = i;
		try
		{
			mBody = DecodeElement( ELEMENT_CONTENT.ET_IGNORE );
			mIsImmediateSubmit = CalculateImmediateSubmit();
		}
		catch ( WfException e )
		{
			// ignored: the page is not treated as an immediate submit
		}
	}

	/**
	 * Only the last ";"-separated statement of the body onload script counts, after spaces are
	 * removed. Example: "init(); document.f.submit()" ends in "document.f.submit()", so the page
	 * counts as an immediate submit.
	 */
	private boolean CalculateImmediateSubmit()
	{
		if ( mBody == null )
			return false;

		ArrayList<String> statementList;
		int count;
		String statement;
		boolean isImmediateSubmit = false;

		String onLoad = mBody.GetAttribute( htmlBodyOnLoadAttr );
		if ( onLoad == null )
			return false;
		statementList = WfStringUtils.Split( onLoad, ";" );
		if ( statementList == null )
			return false;
		count = statementList.size();
		if ( count == 0 )
			return false;
		statement = statementList.get( count - 1 );
		statement = WfStringUtils.RemoveSpacesAndControls( statement );
		if ( statement.startsWith( jsHtmlDomRedirectCall ) ||
				( statement.startsWith( jsHtmlDomPageMemberAccess ) &&
						statement.endsWith( jsHtmlDomSubmitCall ) ) )
		{
			isImmediateSubmit = true;
		}
		return isImmediateSubmit;
	}

	/**
	 * Searches once: first for "<form " with attributes, then for a bare "<form>", and ends at the
	 * first "</form>" after the start or at the page end. A found form sets the accept-terms
	 * guess, which HandleElementOfSpecificType clears at a password field.
	 */
	private boolean FormInPage()
	{
		if ( ! FormBodyFound() )
		{
			mFormStartIndex = IndexOfTagIgnoreCase( mHttpBodyIndex, htmlFormTag,
															 TAG_POS.TP_OPEN, TAG_ATTR.TA_HAS_ATTRIBUTES );
			if ( mFormStartIndex == -1 )
				mFormStartIndex = IndexOfTagIgnoreCase( mHttpBodyIndex, htmlFormTag,
																 TAG_POS.TP_OPEN, TAG_ATTR.TA_NO_ATTRIBUTES );
			mFormEndIndex = IndexOfTagIgnoreCase( mFormStartIndex, htmlFormTag,
																TAG_POS.TP_CLOSE, TAG_ATTR.TA_NO_ATTRIBUTES );
			if ( mFormStartIndex >= 0 && mFormEndIndex == -1 )
				mFormEndIndex = mHtmlPage.length();
			if (FormBodyFound())
			{
				mIsAcceptTerms = true;
			}
		}
		WfLog.Debug( module, "FormInPage: " + ( FormBodyFound() ? "true" : "false" ) +
				", start=" + mFormStartIndex + ", end=" + mFormEndIndex );
		return FormBodyFound();
	}

	/**
	 * True only when a form was found, it had no password field and the page does not submit
	 * itself on load.
	 */
	public boolean IsAcceptTerms(){
		return mIsAcceptTerms && !mIsImmediateSubmit;
	}
	public boolean IsImmediateSubmit(){
		return mIsImmediateSubmit;
	}
	public String GetHtmlPage () {
		return mHtmlPage;
	}

	public int GetHttpBodyIndex() {
		return mHttpBodyIndex;
	}
	public ArrayList<String> AdditionalRedirectUrls() { return mAdditionalRedirectUrls; }
	public boolean NotExpectingUserInput() { return mNotExpectingUserInput; }

	public String HtmlBaseUrl() { return mHtmlBaseUrl; }

	public ArrayList <String> Cookies() { return mCookies; }

	public ArrayList<WfHttpRequestItf> AjaxRequests() { return mAjaxRequests; }

	/**
	 * Gives at most the first 15 characters plus "..." for log lines, and a marker text for null.
	 */
	private String BeginningOfString( String str )
	{
		if ( str == null )
			return "<null string>";
		int len = str.length();
		if ( len == 0  )
			return "";
		String appendix = "";
		final int WORD_LENGTH = 15;

		if ( len > WORD_LENGTH )
		{
			appendix = "...";
			len = WORD_LENGTH;
		}
		return str.substring( 0, len ) + appendix;
	}

	/**
	 * Stores the response in its slot; if a spec asked for that slot during an earlier decode, the
	 * whole page is decoded again so the spec can read it. Needs login data with ajax requests,
	 * since the slots exist only then, and an index outside them throws.
	 */
	public boolean UpdateAjaxResults( int index, String contents )
	{
		boolean decoded = false;
		WfLog.Debug( module, "UpdateAjaxResults: index=" + index + ", content=\"" + BeginningOfString( contents ) + "\"" );
		mAjaxContents.set( index, contents );
		if ( mRequiredAjaxContents.containsKey( index ))
		{
			mRequiredAjaxContents.remove( index );
			WfLog.Debug( module, "Updated ajax content is required for evauluation. Decoding page again." );
			Decode();
			decoded = true;
		}

		return decoded;
	}

	/**
	 * The upgrade to CUS_CREDS_STILL_IN_USE is written back, so it persists for later calls.
	 */
	public THtmlLoginCredsUseStatus CredsUseStatus()
	{
		if ( mCredsUseStatus == THtmlLoginCredsUseStatus.CUS_CREDS_USED &&
				mCredsUseStatusFromLoginData == THtmlLoginCredsUseStatus.CUS_CREDS_STILL_IN_USE )
		{
			mCredsUseStatus = THtmlLoginCredsUseStatus.CUS_CREDS_STILL_IN_USE;
		}
		return mCredsUseStatus;
	}

	public boolean LoginDataForPageAvailable()
	{
		return mLoginData != null;
	}

	/**
	 * json is the JSON text, and the key is the realm id in lower case; mRealmId must be non-null.
	 * Example: {"abc":"x"} with realm "ABC" gives "x". Parse errors are logged, and
	 * WfStringUtils.NullString() is returned.
	 */
	private String JsonStringByRealm( String json )
	{
		return JsonStringByKey( json, mRealmId.toLowerCase() );
	}

	/**
	 * Empty JSON or key returns WfStringUtils.NullString(); any exception from parsing or lookup
	 * is logged and the same default is returned.
	 */
	private String JsonStringByKey( String json, String key )
	{
		WfLog.Debug( module, "Get JSON string: json=\"" + json + "\", key=\"" + key + "\"" );
		String value = WfStringUtils.NullString();

		if ( json != null && json.length() > 0 && key != null && key.length() > 0 )
		{
			try
			{
				value = WfNetGlobals.AllocateJsonObject( json ).GetString( key );
			}
			catch ( Exception e ) {
				WfLog.Err( module, "Get JSON string: exception" );
				e.printStackTrace();
			}
		}

		return value;
	}

	// pseudo random value in [0, 1), seeded from the clock on the first call and reseeded when the seed moves on by more than 1000
	private double Random()
	{
		double value;
		long now = Now();
		// now % 10000 stays within the range of short for a non-negative clock, so the cast keeps
		// the value.
		long seed = (short) ( now % 10000);
		long prev = mRandomSeed;
		long current = (long) mRandomCurrent;

		if ( seed - prev > 1000 || current == 0 )
		{
			mRandomSeed = prev = seed;
			mRandomCurrent = current = seed;
		}
		// Example: with seed and current 1234, next = 1234 * 6537 = 8066658, and 8066658 % 65536 =
		// 5730, so the value is 730 / 1000 = 0.73 and 5730 becomes the current state; a state of 0
		// forces a reseed on the next call.
		long next = current * 6537;
		next = next % 65536;
		value = ( next % 1000 );
		value /= 1000.0;
			mRandomCurrent = next;
		return value;
	}

	/**
	 * Builds two 16-character hexadecimal strings joined by "-", 33 characters in all; the first
	 * character of the first part comes from "0".."7" and that of the second part from "0".."3",
	 * and the loop update widens both ranges to all 16 digits. Random() stays below 1, so key
	 * never reaches the range limit.
	 */
	private String TwcWifiFid()
	{
		StringBuilder set = new StringBuilder( "" );
		StringBuilder subset = new StringBuilder( "" );
		final String hexSet = "0123456789ABCDEF";
		int key;
		int maxValue = 8, subsetLength = 4;

		for ( int i = 0; i < 16; ++i, maxValue = 16, subsetLength = 16 )
		{
			key = (int)(Random() * maxValue);
			set.append( hexSet.substring( key, key+1 ) );
			key = (int)(Random() * subsetLength );
			subset.append( hexSet.substring( key, key+1 ) );
		}
		return set.append( "-" ).append( subset.toString() ).toString();
	}

	private static long Now()
	{
		return TimeGlobals.GetFactory().LocalTime();
	}

	/**
	 * Adds 1800000 to the current local time from TimeGlobals and returns the sum as a decimal
	 * string.
	 */
	private static String TwcWifiLastVisit()
	{
		long now = Now();
		Long longL = now + 1800000;
		return longL.toString();
	}

	private String TwcWifiNewRepeat()
	{
		long now = Now();
		long diff = 2592000000L; // 30 days
		Long longL = now + diff;
		return longL.toString();
	}

}
