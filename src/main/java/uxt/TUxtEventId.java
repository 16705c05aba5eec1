package uxt;

/**
 * The kinds of UXT events a pixel records.
 */
public enum TUxtEventId
{
	APPLICATION_INSTALL, APPLICATION_UNINSTALL, APPLICATION_UPGRADE, UEV_PROFILE_REMOVED_BY_EXTERNAL
}
