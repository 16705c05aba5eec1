/*
 * Immutable snapshot of the LTE cell's identifiers, set once through the constructor; every
 * identifier is an int as the OS reports it.
 */
package com.bratenor.sdk.common;

/**
 * Identity of the registered LTE cell. bandwidth is 0 and bands empty where the OS does not report
 * them.
 */
public class WeFiCellIdentityLte
{
	private final int m_mcc;
	private final int m_mnc;
	private final int m_ci;
	private final int m_pci;
	private final int m_tac;
	private final int m_bandwidth;
	private final int[] m_bands;

	public WeFiCellIdentityLte(int mcc, int mnc, int ci, int pci, int tac, int bandwidth, int[] bands)
	{
		m_mcc = mcc;
		m_mnc = mnc;
		m_ci = ci;
		m_pci = pci;
		m_tac = tac;
		m_bandwidth = bandwidth;
		// The bands array is kept as passed, not copied.
		m_bands = bands;
	}
}
