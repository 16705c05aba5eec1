/*
 * A plain, mutable access point. The BSSID is fixed at construction, while the SSID, captive flag,
 * category, affinity and operator details can be set later, for example by
 * ApCacheItem.ToAccessPoint. None of its methods are synchronized.
 */
package com.bratenor.core.impl;

import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.hes.TCategory;
import com.bratenor.util.types.Ssid;

/**
 * An access point seen by the device: its BSSID and what is known of it.
 */
public class AccessPoint implements MutableAccessPointItf
{
	private final Bssid m_bssid;
	private Ssid m_ssid;
	private boolean m_captive;
	/**
	 * These defaults keep GetCategory and GetAffinity from returning null until a setter runs.
	 */
	private TCategory m_category = TCategory.CTG_NONE;
	private TAffinity m_affinity = TAffinity.APA_NONE;
	private WeFiOpnInfo m_opn;

	public AccessPoint(Bssid bssid, Ssid ssid)
	{
		m_bssid = bssid;
		// The SSID may be null, and the AP cache then stores it as unknown.
		m_ssid = ssid;
	}

	@Override
	public Bssid GetBssid()
	{
		return m_bssid;
	}

	@Override
	public Ssid GetSsid()
	{
		return m_ssid;
	}

	@Override
	public boolean IsCaptive()
	{
		return m_captive;
	}

	@Override
	public TCategory GetCategory()
	{
		return m_category;
	}

	@Override
	public TAffinity GetAffinity()
	{
		return m_affinity;
	}

	@Override
	public WeFiOpnInfo GetOpnDetails()
	{
		return m_opn;
	}

	/** The operator network the server knows this AP's SSID for, null for none. */
	public void SetOpnDetails(WeFiOpnInfo opn)
	{
		m_opn = opn;
	}

	@Override
	public void SetSsid(Ssid ssid)
	{
		m_ssid = ssid;
	}

	@Override
	public void SetCaptive(boolean captive)
	{
		m_captive = captive;
	}

	@Override
	public void SetCategory(TCategory category)
	{
		m_category = category;
	}

	@Override
	public void SetAffinity(TAffinity affinity)
	{
		m_affinity = affinity;
	}

	@Override
	public String toString()
	{
		// The operator part is appended only when operator details are set.
		return "AP{" + m_ssid + " " + m_bssid + ", captive=" + m_captive + ", " + m_category + ", " + m_affinity
				+ (m_opn == null ? "" : ", operator realm " + m_opn.getRealmId() + " " + m_opn.getWpaAuthType()) + "}";
	}
}
