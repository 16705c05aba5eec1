/*
 * Parcelable holding a realm id, an accept-terms flag, a WPA auth type and an optional nested
 * WeFiOpnRealmInfo. It has only the Parcel constructor, so instances come from CREATOR, and
 * afterwards only the realm info can change.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * OPN (operator network) details of an access point: the realm (account provider) it belongs to,
 * how it authenticates, and whether it only asks the user to accept terms.
 */
public class WeFiOpnInfo extends SdkParcelable
{
	public static final Creator<WeFiOpnInfo> CREATOR = creator(WeFiOpnInfo.class, WeFiOpnInfo::new);

	private int m_realmId;
	private boolean m_isAcceptTerms;
	private WeFiWpaAuthType m_wpaAuthType;
	private WeFiOpnRealmInfo m_realmInfo;

	/**
	 * Reads in writeToParcel's order; the realm info is a nested parcelable read through its own
	 * CREATOR.
	 */
	WeFiOpnInfo(Parcel in)
	{
		m_realmId = in.readInt();
		m_isAcceptTerms = readBool(in);
		m_wpaAuthType = readEnum(in, WeFiWpaAuthType.values());
		m_realmInfo = readObject(in, WeFiOpnRealmInfo.CREATOR);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(m_realmId);
		writeBool(out, m_isAcceptTerms);
		writeEnum(out, m_wpaAuthType);
		writeObject(out, m_realmInfo, flags);
	}

	public int getRealmId() { return m_realmId; }

	public boolean getIsAcceptTerms() { return m_isAcceptTerms; }

	public WeFiWpaAuthType getWpaAuthType() { return m_wpaAuthType; }

	/** The realm with the user's account in it, or null when the engine has none for this realm. */
	public WeFiOpnRealmInfo getRealmInfo() { return m_realmInfo; }

	/**
	 * The only mutator here; it attaches or replaces the realm details after the object was read
	 * from a Parcel.
	 */
	public void setRealmInfo(WeFiOpnRealmInfo realmInfo) { m_realmInfo = realmInfo; }
}
