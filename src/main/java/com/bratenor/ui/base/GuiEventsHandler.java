package com.bratenor.ui.base;

import com.bratenor.sdk.common.WeFiExtendedState;

/**
 * The UI's view of the engine's events: the state the UI last received.
 */
public class GuiEventsHandler
{
	public WeFiExtendedState getWefiState()
	{
		return WeFiBaseActionBarActivity.getLastState();
	}
}
