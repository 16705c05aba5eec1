package com.bratenor.popups;

/** TEMP (owner issue 14): popup manager singleton. */
public class PopupMan
{
	private static final PopupMan s_inst = new PopupMan();

	public static PopupMan getInstance()
	{
		return s_inst;
	}
}
