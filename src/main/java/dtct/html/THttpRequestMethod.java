package dtct.html;

/**
 * An HTTP request's method.
 */
public enum THttpRequestMethod
{
	HRM_GET, HRM_POST
}
