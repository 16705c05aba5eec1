package com.bratenor.engine.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * The engine's service for SDK clients, in the engine process.
 */
public class SdkService extends Service
{
	public static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);

	public static final String EXTRA_AUTO_START_AT_BOOT = "autoStartAtBoot";

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}
