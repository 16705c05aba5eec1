/*
 * Declares an access point cache keyed by BSSID that outlives restarts. UpdateAp stores details
 * with a hit count, GetHitCount and RestoreDetails read them back, Remove drops an entry, and Sync
 * writes pending changes to the file.
 */
package cache;

import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * Remembers the details of access points seen, by BSSID, across restarts.
 */
public interface ApCacheItf
{
	/** Keeps the access point's details and hit count, stamped with the current time. */
	void UpdateAp(AccessPointItf ap, int hitCount);

	boolean Remove(AccessPointItf ap);

	/** The hit count kept with the access point's details, 0 when none are kept. */
	int GetHitCount(AccessPointItf ap);

	/** Writes the kept details into the access point; false when none are kept. */
	boolean RestoreDetails(MutableAccessPointItf ap);

	/** Saves the cache file when changed, if forced or a minute passed since the last save. */
	void Sync(boolean force) throws WfException;
}
