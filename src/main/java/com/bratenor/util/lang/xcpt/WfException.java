/*
 * A checked exception carrying only a message.
 */
package com.bratenor.util.lang.xcpt;

/**
 * A checked fault of the portable core.
 */
public class WfException extends Exception
{
	public WfException(String message)
	{
		super(message);
	}
}
