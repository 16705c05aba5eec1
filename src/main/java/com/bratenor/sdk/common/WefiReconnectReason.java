package com.bratenor.sdk.common;

/**
 * Why the engine selected a new connection.
 */
public enum WefiReconnectReason
{
}
