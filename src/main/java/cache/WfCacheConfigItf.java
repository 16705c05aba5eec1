package cache;

/**
 * The AP cache's settings.
 */
public interface WfCacheConfigItf
{
	/** How many access points the cache keeps; 0 or less means the default, 1000. */
	int GetMaxApCacheSize();
}
