package com.bratenor.engine.logic.crossplatform;

import com.bratenor.types.core.WfProfileItf;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.types.Ssid;

/**
 * The engine's bridge to the portable core. So far only the profile form the core takes.
 */
public class CrossPlatformBridgeImpl
{
	/** A saved Wi-Fi profile as the core sees it: its SSID and encryption. */
	public static WfProfileItf getProfileInfo(final Ssid ssid, final TEncMode encMode)
	{
		return new WfProfileItf()
		{
			@Override
			public Ssid GetSsid()
			{
				return ssid;
			}

			@Override
			public TEncMode GetEncMode()
			{
				return encMode;
			}
		};
	}
}
