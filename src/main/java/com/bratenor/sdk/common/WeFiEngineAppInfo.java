/*
 * Parcelable record that one engine application publishes about itself: package, versions, install
 * date, product filter, master settings, permissions, and its connection-manager and measurer
 * roles. The public constructor fills the descriptive fields, and the role and build fields keep
 * Java defaults (false, 0, null) until their setters run. The Parcel constructor and writeToParcel
 * handle all 25 fields in the same order with matching helpers, because the Parcel carries no
 * field names; a new field has to be added at the same position in both.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

import java.util.Objects;

/**
 * What one WeFi-powered application tells the others on the device about its engine, so that
 * only one of them acts as connection manager, measurer and UXT collector.
 */
public class WeFiEngineAppInfo extends SdkParcelable
{
	public static final Creator<WeFiEngineAppInfo> CREATOR = creator(WeFiEngineAppInfo.class, WeFiEngineAppInfo::new);

	private String m_packageName;
	private int m_versionCode;
	private String m_versionName;
	private String m_serviceVersion;
	private long m_installDate;
	/** Product names, split by ';', this information is meant for; null or empty for all. */
	private String m_filter;
	private WeFiAppMasterType m_masterType;
	private String m_masterPackage;
	private boolean m_findWifiByLocation;
	private boolean m_findWifiByProvider;
	private String m_connectivityServerUrl;
	private boolean m_readPhoneState;
	private boolean m_fineLocation;
	private boolean m_ignoringBatteryOptimizations;
	private boolean m_uxtEnable;
	/**
	 * Not set by the public constructor, so it stays null until setClientMode runs.
	 */
	private ProvisionClientMode m_clientMode;
	/**
	 * Starts at 0, which under the lower-wins rule ranks ahead of any positive priority until
	 * setBuildPriority runs.
	 */
	private int m_buildPriority;
	private String m_installationTag;
	private boolean m_connectionManager;
	private String m_serverId;
	private int m_domainId;
	private boolean m_measurer;
	private String m_cpVer;
	private boolean m_fullMeasurements;
	private boolean m_fwByProviderTruConnect;

	/**
	 * Fills only the first fourteen fields; the eleven after m_ignoringBatteryOptimizations keep
	 * their defaults until their setters are called.
	 */
	public WeFiEngineAppInfo(String packageName, int versionCode, String versionName, String serviceVersion, long installDate,
			String filter, WeFiAppMasterType masterType, String masterPackage, boolean findWifiByLocation,
			boolean findWifiByProvider, String connectivityServerUrl, boolean readPhoneState, boolean fineLocation,
			boolean ignoringBatteryOptimizations)
	{
		m_packageName = packageName;
		m_versionCode = versionCode;
		m_versionName = versionName;
		m_serviceVersion = serviceVersion;
		m_installDate = installDate;
		m_filter = filter;
		m_masterType = masterType;
		m_masterPackage = masterPackage;
		m_findWifiByLocation = findWifiByLocation;
		m_findWifiByProvider = findWifiByProvider;
		m_connectivityServerUrl = connectivityServerUrl;
		m_readPhoneState = readPhoneState;
		m_fineLocation = fineLocation;
		m_ignoringBatteryOptimizations = ignoringBatteryOptimizations;
	}

	/**
	 * Counterpart of writeToParcel, used by CREATOR: each field is read with the helper that
	 * matches its writer (readEnum with the enum's values(), readBool for booleans) in exactly the
	 * written order, and a shift by one field would misread every field after it.
	 */
	WeFiEngineAppInfo(Parcel in)
	{
		m_packageName = in.readString();
		m_versionCode = in.readInt();
		m_versionName = in.readString();
		m_serviceVersion = in.readString();
		m_installDate = in.readLong();
		m_filter = in.readString();
		m_masterType = readEnum(in, WeFiAppMasterType.values());
		m_masterPackage = in.readString();
		m_findWifiByLocation = readBool(in);
		m_findWifiByProvider = readBool(in);
		m_connectivityServerUrl = in.readString();
		m_readPhoneState = readBool(in);
		m_fineLocation = readBool(in);
		m_ignoringBatteryOptimizations = readBool(in);
		m_uxtEnable = readBool(in);
		m_clientMode = readEnum(in, ProvisionClientMode.values());
		m_buildPriority = in.readInt();
		m_installationTag = in.readString();
		m_connectionManager = readBool(in);
		m_serverId = in.readString();
		m_domainId = in.readInt();
		m_measurer = readBool(in);
		m_cpVer = in.readString();
		m_fullMeasurements = readBool(in);
		m_fwByProviderTruConnect = readBool(in);
	}

	/**
	 * Writes all 25 fields in declaration order; the Parcel constructor above has to mirror this
	 * sequence.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(m_packageName);
		out.writeInt(m_versionCode);
		out.writeString(m_versionName);
		out.writeString(m_serviceVersion);
		out.writeLong(m_installDate);
		out.writeString(m_filter);
		writeEnum(out, m_masterType);
		out.writeString(m_masterPackage);
		writeBool(out, m_findWifiByLocation);
		writeBool(out, m_findWifiByProvider);
		out.writeString(m_connectivityServerUrl);
		writeBool(out, m_readPhoneState);
		writeBool(out, m_fineLocation);
		writeBool(out, m_ignoringBatteryOptimizations);
		writeBool(out, m_uxtEnable);
		writeEnum(out, m_clientMode);
		out.writeInt(m_buildPriority);
		out.writeString(m_installationTag);
		writeBool(out, m_connectionManager);
		out.writeString(m_serverId);
		out.writeInt(m_domainId);
		writeBool(out, m_measurer);
		out.writeString(m_cpVer);
		writeBool(out, m_fullMeasurements);
		writeBool(out, m_fwByProviderTruConnect);
	}

	public String getPackageName() { return m_packageName; }

	/** The engine (service) version, as WeFiPackageInfoUtil.compareEngineVersions takes it. */
	public String getServiceVersion() { return m_serviceVersion; }

	public long getInstallDate() { return m_installDate; }

	public String getFilter() { return m_filter; }

	public boolean isUxtEnable() { return m_uxtEnable; }

	/**
	 * UXT flag; it is not in the public constructor, so it is false until this setter runs.
	 */
	public void setUxtEnable(boolean enable) { m_uxtEnable = enable; }

	public void setClientMode(ProvisionClientMode mode) { m_clientMode = mode; }

	/** A lower value has precedence when two engines compete to be connection manager. */
	public int getBuildPriority() { return m_buildPriority; }

	public void setBuildPriority(int priority) { m_buildPriority = priority; }

	public void setInstallationTag(String tag) { m_installationTag = tag; }

	public boolean isConnectionManager() { return m_connectionManager; }

	/**
	 * Role flag that other engines read from the parcelled record; false by default.
	 */
	public void setConnectionManager(boolean connectionManager) { m_connectionManager = connectionManager; }

	public String getServerId() { return m_serverId; }

	/**
	 * Compared by compServerID, which treats two nulls as equal through Objects.equals.
	 */
	public void setServerId(String serverId) { m_serverId = serverId; }

	/** True when both engines have the same server id (or neither has one). */
	public boolean compServerID(String serverId) { return Objects.equals(m_serverId, serverId); }

	public void setDomainId(int domainId) { m_domainId = domainId; }

	public boolean isMeasurer() { return m_measurer; }

	public void setMeasurer(boolean measurer) { m_measurer = measurer; }

	public void setCpVer(String cpVer) { m_cpVer = cpVer; }

	public void setFullMeasurements(boolean full) { m_fullMeasurements = full; }

	public void setFwByProviderTruConnect(boolean truConnect) { m_fwByProviderTruConnect = truConnect; }
}
