/*
 * Describes the calling app to the service side: the app builds it from its package data, the
 * engine version is set afterwards, and the object crosses processes as a parcel.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * The application that inits an SDK client: its package and version, and the WeFi engine version
 * it was built with.
 */
public class WeANDSFCallingAppInfo extends SdkParcelable
{
	public static final Creator<WeANDSFCallingAppInfo> CREATOR = creator(WeANDSFCallingAppInfo.class, WeANDSFCallingAppInfo::new);

	private String m_versionName;
	private int m_versionCode;
	private String m_packageName;
	private String m_wefiEngineVersion;

	/**
	 * The engine version stays null until setWefiEngineVersion is called; a null parcels as null
	 * and prints as "null" in toString.
	 */
	public WeANDSFCallingAppInfo(String versionName, int versionCode, String packageName)
	{
		m_versionName = versionName;
		m_versionCode = versionCode;
		m_packageName = packageName;
	}

	/**
	 * Reads in the order writeToParcel writes: version name, code, package, engine version; a
	 * field added to one method must go to the same place in the other.
	 */
	WeANDSFCallingAppInfo(Parcel in)
	{
		m_versionName = in.readString();
		m_versionCode = in.readInt();
		m_packageName = in.readString();
		m_wefiEngineVersion = in.readString();
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(m_versionName);
		out.writeInt(m_versionCode);
		out.writeString(m_packageName);
		out.writeString(m_wefiEngineVersion);
	}

	public void setWefiEngineVersion(String version) { m_wefiEngineVersion = version; }

	@Override
	public String toString()
	{
		return m_packageName + " " + m_versionName + " (" + m_versionCode + ") engine " + m_wefiEngineVersion;
	}
}
