package com.bratenor.engine.sdk;

import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

/**
 * The engine's service for SDK clients. So far only its log, which the OS layer writes to too.
 */
public class SdkService
{
	public static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.SDK);
}
