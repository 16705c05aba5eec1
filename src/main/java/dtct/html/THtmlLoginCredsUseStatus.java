package dtct.html;

/**
 * Whether a decoded login uses the user's credentials, and whether they stay in use afterwards.
 */
public enum THtmlLoginCredsUseStatus
{
	CUS_NO_CREDS, CUS_CREDS_USED, CUS_CREDS_STILL_IN_USE
}
