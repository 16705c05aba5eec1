/*
 * Parcelable realm record created only from a Parcel; afterwards setCredentials and setAutoLogin
 * change its account data, and hasCredentials tells whether a usable pair is present. The fields
 * travel in declaration order in both directions.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * A realm (account provider of OPN networks) with the user's credentials for it and whether the
 * engine logs in to its networks by itself.
 */
public class WeFiOpnRealmInfo extends SdkParcelable
{
	public static final Creator<WeFiOpnRealmInfo> CREATOR = creator(WeFiOpnRealmInfo.class, WeFiOpnRealmInfo::new);

	private int m_realmId;
	private String m_realmDisplayName;
	private String m_userName;
	private String m_password;
	private boolean m_autoLogin;

	WeFiOpnRealmInfo(Parcel in)
	{
		m_realmId = in.readInt();
		m_realmDisplayName = in.readString();
		m_userName = in.readString();
		m_password = in.readString();
		m_autoLogin = readBool(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeInt(m_realmId);
		out.writeString(m_realmDisplayName);
		out.writeString(m_userName);
		out.writeString(m_password);
		writeBool(out, m_autoLogin);
	}

	public int getRealmId() { return m_realmId; }

	public String getRealmDisplayName() { return m_realmDisplayName; }

	public String getUserName() { return m_userName; }

	public String getPassword() { return m_password; }

	/** The user's account with the realm, as the engine keeps it. */
	public void setCredentials(String userName, String password)
	{
		// Sets both values together; passing nulls clears the account, which hasCredentials then
		// reports as false.
		m_userName = userName;
		m_password = password;
	}

	/** True when both a user name and a password are stored. */
	public boolean hasCredentials()
	{
		// Empty strings count as missing: ("user", "") gives false, while ("user", "pw") gives
		// true.
		return m_userName != null && !m_userName.isEmpty() && m_password != null && !m_password.isEmpty();
	}

	public boolean autoLogin() { return m_autoLogin; }

	public void setAutoLogin(boolean autoLogin) { m_autoLogin = autoLogin; }
}
