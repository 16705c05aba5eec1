package conf;

import com.bratenor.util.lang.xcpt.WfException;

/**
 * A configuration value, readable as text or, when it is one, as a number.
 */
public interface WfConfigValueItf
{
	String GetString() throws WfException;

	int GetInt32() throws WfException;

	long GetInt64() throws WfException;
}
