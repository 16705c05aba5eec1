package srvr;

/**
 * How a conversation with the WeFi server ended.
 */
public enum TServerTalkerResult
{
	STR_SUCCESS, STR_FAILURE
}
