/*
 * A no-argument callback for the end of GUI initialisation.
 */
package com.bratenor.ui.common;

/**
 * Told by the UI process's app context when its init has finished.
 */
public interface IGuiInitListener
{
	void onGuiInitFinished();
}
