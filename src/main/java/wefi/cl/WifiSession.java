/*
 * Extends ConnSession with Wi-Fi details: network name, encryption type, BSSID bytes, connDev and
 * its long mask, access point IP address, operator friendly name and venue name. Each value is a
 * plain field behind a getter and setter. toString lists these fields and then appends the parent
 * class's own toString text.
 */
package wefi.cl;

import java.util.Arrays;

public class WifiSession extends ConnSession {
	private static final long serialVersionUID = 1L;
	private String ssid;
	private byte encType;
	private long cnr;
	/**
	 * setBssid keeps this reference exactly as given and takes no copy, so the caller and this
	 * session share the same array.
	 */
	private byte bssid[];

	private int connDev;
	private long connDevBitmask;

	private String apIpAddress;
	private String operatorFriendlyName;
	private String venueName;

	public String getSsid() {
			return ssid;
	}

	public void setSsid(String ssid) {
		 this.ssid = ssid;
	}

	public byte getEncType() {
		return encType;
	}

	public void setEncType(byte encType) {
		this.encType = encType;
	}

	public long getCnr() {
		return cnr;
	}

	public void setCnr(long cnr) {
		 this.cnr = cnr;
	}

	public byte[] getBssid() {
		return bssid;
	}

	public void setBssid(byte[] bssid) {
		 this.bssid = bssid;
	}

	public int getConnDev() {
		return connDev;
	}

	public void setConnDev(int connDev) {
		this.connDev = connDev;
	}

	public long getConnDevBitmask() {
		return connDevBitmask;
	}

	public void setConnDevBitmask(long connDevBitmask) {
		 this.connDevBitmask = connDevBitmask;
	}

	public String getApIpAddress() {
		return apIpAddress;
	}

	public void setApIpAddress(String apIpAddress) {
		 this.apIpAddress = apIpAddress;
	}

	public String getOperatorFriendlyName() {
			return operatorFriendlyName;
	}

	public void setOperatorFriendlyName(String operatorFriendlyName) {
		 this.operatorFriendlyName = operatorFriendlyName;
	}

	public String getVenueName() {
		return venueName;
	}

	public void setVenueName(String venueName) {
		 this.venueName = venueName;
	}

	@Override
	public String toString() {
		// String fields are wrapped in single quotes, so a null ssid prints as 'null'. The bssid
		// array prints signed byte values, so 0xAA appears as -86. The parent's text follows a
		// space just before the closing brace.
		return "WifiSession{" +
				  "ssid='" + ssid + '\'' +
				  ", encType=" + encType +
				  ", cnr=" + cnr +
				  ", bssid=" + Arrays.toString(bssid) +
				  ", connDev=" + connDev +
				  ", connDevBitmask=" + connDevBitmask +
				  ", apIpAddress='" + apIpAddress + '\'' +
				  ", operatorFriendlyName='" + operatorFriendlyName + '\'' +
				  ", venueName='" + venueName + '\'' +
				  ' ' + super.toString() +
				  '}';
	}
}
