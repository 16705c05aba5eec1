package com.bratenor.ui.base;

import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.WeFiCmds;

/**
 * The UI process's app context: it reaches the engine through the SDK client.
 */
public class GuiSingleWefiApp extends SingleWeFiApp
{
	@Override
	protected void onInit()
	{
	}

	@Override
	public WeFiCmds cmds()
	{
		return null;
	}
}
