package com.bratenor.types;

/**
 * The serving cell.
 */
public interface WfCellItf
{
	/** MCC and MNC as one number (e.g. 310260), 0 when unknown. */
	int GetGsmPlmn();
}
