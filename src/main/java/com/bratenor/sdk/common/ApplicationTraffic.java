package com.bratenor.sdk.common;

/**
 * Traffic of one application, as the engine's traffic watcher samples it.
 */
public class ApplicationTraffic
{
}
