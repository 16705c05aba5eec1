package com.bratenor.engine.profiles.accesspoints;

import com.bratenor.types.core.WfProfileItf;

/**
 * A connection the engine keeps as a saved Wi-Fi profile: its SSID and encryption.
 */
public abstract class BaseConnection implements WfProfileItf
{
}
