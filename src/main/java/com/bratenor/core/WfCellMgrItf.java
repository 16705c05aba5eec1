package com.bratenor.core;

import com.bratenor.types.WfCellItf;

/**
 * The core's view of the cellular network.
 */
public interface WfCellMgrItf
{
	/** The serving cell, null when none is known. */
	WfCellItf GetCellData();
}
