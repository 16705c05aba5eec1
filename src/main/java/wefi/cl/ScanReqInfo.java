/*
 * Holds one scan entry as a serializable record: two byte arrays, an encryption type byte, a short
 * signal reading and a profile status byte. Each value has a plain getter and setter, and toString
 * renders the arrays element by element.
 */
package wefi.cl;

import java.io.Serializable;
import java.util.Arrays;

public class ScanReqInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private byte[] bssid;
	private byte[] ssid;
	private byte encType;
	private short rssi;
	private byte profileStatus;

	public byte[] getBssid() {
		return bssid;
	}

	/**
	 * Stores the caller's array reference without copying it, so later changes the caller makes to
	 * that array show through getBssid and in serialized output.
	 */
	public void setBssid(byte[] bssid) {
		this.bssid = bssid;
	}

	public byte[] getSsid() {
		return ssid;
	}

	public void setSsid(byte[] ssid) {
		this.ssid = ssid;
	}

	public byte getEncType() {
		return encType;
	}

	public void setEncType(byte encType) {
		this.encType = encType;
	}

	public short getRssi() {
		return rssi;
	}

	public void setRssi(short rssi) {
		this.rssi = rssi;
	}

	public byte getProfileStatus() {
		return profileStatus;
	}

	public void setProfileStatus(byte profileStatus) {
		this.profileStatus = profileStatus;
	}

	@Override
	public String toString() {
		return "ScanReqInfo{" +
				  "bssid=" + Arrays.toString(bssid) +
				  ", ssid=" + Arrays.toString(ssid) +
				  ", encType=" + encType +
				  ", rssi=" + rssi +
				  ", profileStatus=" + profileStatus +
				  '}';
	}
}
