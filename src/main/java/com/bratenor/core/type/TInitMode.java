/*
 * Names how the portable core starts: first run or restart.
 */
package com.bratenor.core.type;

/**
 * How the portable core starts: a first run after install, or a restart with kept data.
 */
public enum TInitMode
{
	IMD_FIRST_RUN, IMD_RESTART
}
