/*
 * The three getters take the same list shape, so one list of CellInfo from the telephony service
 * can go to each in turn.
 */
package com.bratenor.support.cell_identity;

import android.telephony.CellInfo;

import java.util.List;

/**
 * LTE signal and channel facts of the registered cell in a cell list; CellInfo.UNAVAILABLE when
 * there is none or the OS does not report them.
 */
public interface WfCellSupportItf
{
	int getRsrq(List<CellInfo> cells);

	int getRssnr(List<CellInfo> cells);

	int getEarfcn(List<CellInfo> cells);
}
