package conf;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * A key of the configuration tree. It must be opened before its values are read or written.
 */
public interface WfConfigKeyItf
{
	void Open() throws WfException;

	void Close();

	/** The array of sub-keys of that name, created when missing. */
	WfConfigArrayItf CreateSubArray(String name) throws WfException;

	/** Null when the value is missing. */
	String GetString(String name) throws WfException;

	/** Null when the value is missing; WfException when it is no number. */
	Long GetInt64(String name) throws WfException;

	void SetString(String name, String value) throws WfException;

	void SetInt64(String name, long value) throws WfException;
}
