package com.bratenor.ui.common;

/**
 * Hears that the UI process's app finished its init.
 */
public interface IGuiInitListener
{
	void onGuiInitFinished();
}
