package conf;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * An ordered list of keys in the configuration tree. It must be opened before use.
 */
public interface WfConfigArrayItf
{
	void Open() throws WfException;

	void Close();

	int Size() throws WfException;

	WfConfigKeyItf GetItem(int index) throws WfException;

	/** Appends a new, empty key. */
	WfConfigKeyItf AddItem() throws WfException;

	void RemoveAll() throws WfException;
}
