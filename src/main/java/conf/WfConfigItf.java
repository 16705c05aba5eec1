package conf;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * The core's configuration: a tree of keys named by paths such as "/wefi/runtime/server_talk",
 * each holding named values and arrays of sub-keys. A value's full path is its key's path, "/"
 * and its name. Observers hear of the values they registered for by full path.
 */
public interface WfConfigItf
{
	/** The key at the path, created with its parents when missing. */
	WfConfigKeyItf CreateByAbsolutePath(String path) throws WfException;

	/** The value, or dflt when the key or the value is missing. */
	String GetString(String path, String name, String dflt);

	/** The value, or dflt when it is missing or no number. */
	int GetInt32(String path, String name, int dflt);

	long GetInt64(String path, String name, long dflt);

	void AddObserver(String fullPath, WfConfigObserverItf observer);
}
