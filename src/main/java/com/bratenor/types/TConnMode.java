/*
 * Two plain constants with no fields; the core's mode is always one of them.
 */
package com.bratenor.types;

/**
 * How the core runs: picking and connecting networks itself, or only watching.
 */
public enum TConnMode
{
	WCM_AUTOMATIC, WCM_MONITOR_MODE
}
