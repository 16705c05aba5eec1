/*
 * Compares timestamps in reverse, so items stamped 100 and 200 sort as 200 then 100; equal stamps
 * compare as equal.
 */
package cache;

import java.util.Comparator;

/**
 * Orders cache items newest first, so the oldest are last when the cache is trimmed.
 */
public class ApCacheItemComparator implements Comparator<ApCacheItem>
{
	@Override
	public int compare(ApCacheItem a, ApCacheItem b)
	{
		return Long.compare(b.GetTimestamp(), a.GetTimestamp());
	}
}
