/*
 * Immutable NR cell identity set once by the constructor; the bands array is kept as passed, not
 * copied.
 */
package com.bratenor.sdk.common;

/**
 * Identity of the registered 5G NR cell: its channel number and bands (empty where the OS does not
 * report them).
 */
public class WeFiCellIdentityNr
{
	private final int m_nrarfcn;
	private final int[] m_bands;

	public WeFiCellIdentityNr(int nrarfcn, int[] bands)
	{
		m_nrarfcn = nrarfcn;
		m_bands = bands;
	}
}
