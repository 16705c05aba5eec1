package com.bratenor.util.lang.lang;

/**
 * Any object of the portable core: what opaque cookies and contexts are passed around as.
 */
public interface WfUnknownItf
{
}
