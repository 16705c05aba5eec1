/*
 * Models one access point as the service reports it to clients: the constructor sets what a scan
 * shows, setters add server and user data, and the object crosses processes as a parcel. Two views
 * of the BSSID are derived on demand, a colon-separated hex string and a numeric lookup key, and
 * OPN status is simply whether OPN details are present. EapConfig is a separate holder for
 * enterprise connection settings and is never parcelled.
 */
package com.bratenor.sdk.common;

import android.os.Parcel;

/**
 * An access point as the engine reports it to its clients: identity, scores, the user's and the
 * server's view of it, and its OPN (operator network) details when it is one.
 */
public class WeFiAPInfo extends SdkParcelable
{
	public static final Creator<WeFiAPInfo> CREATOR = creator(WeFiAPInfo.class, WeFiAPInfo::new);

	private String m_ssid;
	/**
	 * Raw BSSID bytes, normally six; both derived forms read this array, and a null array makes
	 * them return null and 0.
	 */
	private byte[] m_bssid;
	private String m_encType;
	private String m_apIpAddress;
	private long m_weFiApId;
	private double m_networkScore;
	private int m_wiFiQuality;
	private boolean m_isConnected;
	private boolean m_isCaptivePortal;
	/** Set only for an OPN access point, so it also answers getIsOpn. */
	private WeFiOpnInfo m_opnInfo;
	private WeFiUserPreference m_userPreference;
	private WeFiUgmStatus m_ugmStatus;
	private WeFiApAffinity m_affinity;
	private WeFiProfileStatus m_profileStatus;
	private WeANDSFApCategories m_category;

	/** An access point the engine sees, as it reports it: the fields not given stay unset. */
	public WeFiAPInfo(String ssid, byte[] bssid, String encType, boolean isConnected, WeFiUserPreference userPreference)
	{
		m_ssid = ssid;
		m_bssid = bssid;
		m_encType = encType;
		m_isConnected = isConnected;
		m_userPreference = userPreference;
	}

	/**
	 * Reads all fifteen fields in the order writeToParcel writes them; the enums follow the OPN
	 * object, so changing either method alone shifts every later field.
	 */
	WeFiAPInfo(Parcel in)
	{
		m_ssid = in.readString();
		// createByteArray returns null when writeByteArray was given null, so a missing BSSID
		// survives the round trip.
		m_bssid = in.createByteArray();
		m_encType = in.readString();
		m_apIpAddress = in.readString();
		m_weFiApId = in.readLong();
		m_networkScore = in.readDouble();
		m_wiFiQuality = in.readInt();
		m_isConnected = readBool(in);
		m_isCaptivePortal = readBool(in);
		m_opnInfo = readObject(in, WeFiOpnInfo.CREATOR);
		m_userPreference = readEnum(in, WeFiUserPreference.values());
		m_ugmStatus = readEnum(in, WeFiUgmStatus.values());
		m_affinity = readEnum(in, WeFiApAffinity.values());
		m_profileStatus = readEnum(in, WeFiProfileStatus.values());
		m_category = readEnum(in, WeANDSFApCategories.values());
	}

	@Override
	public void writeToParcel(Parcel out, int flags)
	{
		out.writeString(m_ssid);
		out.writeByteArray(m_bssid);
		out.writeString(m_encType);
		out.writeString(m_apIpAddress);
		out.writeLong(m_weFiApId);
		out.writeDouble(m_networkScore);
		out.writeInt(m_wiFiQuality);
		writeBool(out, m_isConnected);
		writeBool(out, m_isCaptivePortal);
		writeObject(out, m_opnInfo, flags);
		writeEnum(out, m_userPreference);
		writeEnum(out, m_ugmStatus);
		writeEnum(out, m_affinity);
		writeEnum(out, m_profileStatus);
		writeEnum(out, m_category);
	}

	public String getSSID() { return m_ssid; }

	/**
	 * Returns the stored array itself, the one passed to the constructor, so writing into it also
	 * changes the string and the key.
	 */
	public byte[] getBSSID() { return m_bssid; }

	/** The BSSID as Android writes it: lower-case hex pairs joined by ':', e.g. "0a:1b:2c:3d:4e:5f". */
	public String getBSSIDAsString()
	{
		if (m_bssid == null)
		{
			return null;
		}
		// A capacity of 17 fits six hex pairs and five colons; other lengths still work and only
		// grow the builder or leave room.
		StringBuilder sb = new StringBuilder(17);
		for (byte b : m_bssid)
		{
			// The colon goes before every pair but the first, which the still-empty builder marks;
			// an empty array therefore yields "".
			sb.append(sb.length() == 0 ? "" : ":").append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** Key of the access point in location lookups: its BSSID bytes read as one number. */
	public long getLocationKey()
	{
		// Each step shifts the key one byte left and ORs in the next byte, so 0a:1b:2c:3d:4e:5f
		// becomes 0x0a1b2c3d4e5f; a null or empty array gives 0.
		long key = 0;
		if (m_bssid != null)
		{
			for (byte b : m_bssid)
			{
				// The mask keeps each byte unsigned: 0xab is -85 as a byte, and its sign extension
				// would set every upper bit and wipe the bytes already shifted in. An array longer
				// than eight bytes keeps only its last eight.
				key = (key << 8) | (b & 0xff);
			}
		}
		return key;
	}

	public String getEncType() { return m_encType; }

	public String getApIpAddress() { return m_apIpAddress; }

	public void setApIpAddress(String apIpAddress) { m_apIpAddress = apIpAddress; }

	public long getWeFiApId() { return m_weFiApId; }

	public void setWeFiApId(long weFiApId) { m_weFiApId = weFiApId; }

	public double getNetworkScore() { return m_networkScore; }

	public int getWiFiQuality() { return m_wiFiQuality; }

	public void setWiFiQuality(int wiFiQuality) { m_wiFiQuality = wiFiQuality; }

	public boolean getIsConnected() { return m_isConnected; }

	public boolean getIsCaptivePortal() { return m_isCaptivePortal; }

	public void setIsCaptivePortal(boolean isCaptivePortal) { m_isCaptivePortal = isCaptivePortal; }

	/**
	 * Derived, not stored: setOpnInfo(null) turns OPN status off.
	 */
	public boolean getIsOpn() { return m_opnInfo != null; }

	public WeFiOpnInfo getOpnInfo() { return m_opnInfo; }

	public void setOpnInfo(WeFiOpnInfo opnInfo) { m_opnInfo = opnInfo; }

	public WeFiUserPreference getUserPreference() { return m_userPreference; }

	public WeFiUgmStatus getUgmStatus() { return m_ugmStatus; }

	public void setUgmStatus(WeFiUgmStatus ugmStatus) { m_ugmStatus = ugmStatus; }

	public WeFiApAffinity getAffinity() { return m_affinity; }

	public void setAffinity(WeFiApAffinity affinity) { m_affinity = affinity; }

	public WeFiProfileStatus getProfileStatus() { return m_profileStatus; }

	public void setProfileStatus(WeFiProfileStatus profileStatus) { m_profileStatus = profileStatus; }

	public WeANDSFApCategories getCategory() { return m_category; }

	public void setCategory(WeANDSFApCategories category) { m_category = category; }

	/**
	 * WPA-Enterprise settings for connecting to an access point. The API 18+ handler fills the int
	 * fields (WifiEnterpriseConfig constants), the older one the String fields.
	 */
	public static class EapConfig
	{
		/**
		 * Fields never set stay 0 or null, so a reader must know which of the int and String pairs
		 * its handler filled.
		 */
		private int m_intEapMethod;
		private int m_intPhase2;
		private String m_eapMethod;
		private String m_phase2;
		private String m_identity;
		private String m_anonymousIdentity;
		private String m_privateKey;
		private String m_clientCertificate;
		private String m_caCert;

		public int getIntEapMethod() { return m_intEapMethod; }

		public void setIntEapMethod(int eapMethod) { m_intEapMethod = eapMethod; }

		public int getIntPhase2() { return m_intPhase2; }

		public void setIntPhase2(int phase2) { m_intPhase2 = phase2; }

		public String getEapMethod() { return m_eapMethod; }

		public void setEapMethod(String eapMethod) { m_eapMethod = eapMethod; }

		public String getPhase2() { return m_phase2; }

		public void setPhase2(String phase2) { m_phase2 = phase2; }

		public String getIdentity() { return m_identity; }

		public void setIdentity(String identity) { m_identity = identity; }

		public String getAnonymousIdentity() { return m_anonymousIdentity; }

		public void setAnonymousIdentity(String anonymousIdentity) { m_anonymousIdentity = anonymousIdentity; }

		public String getPrivateKey() { return m_privateKey; }

		public void setPrivateKey(String privateKey) { m_privateKey = privateKey; }

		public void setClientCertificate(String clientCertificate) { m_clientCertificate = clientCertificate; }

		public void setCaCert(String caCert) { m_caCert = caCert; }
	}
}
