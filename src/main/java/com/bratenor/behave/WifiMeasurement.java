/*
 * A Wi-Fi session record. After the shared fields it stores the SSID, the BSSID as text and the
 * encryption type, and in the report it carries the BSSID as bytes.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.Bssid;

import java.io.IOException;

import wefi.cl.WifiSession;

/**
 * A session on a Wi-Fi access point. Its own fields are stored as string SSID, string BSSID and
 * int8 encryption.
 */
public class WifiMeasurement extends ConnMeasurement
{
	public String ssid;
	public Bssid bssid;
	public byte encType;

	public static WifiMeasurement Create()
	{
		return new WifiMeasurement();
	}

	public void Copy(WifiMeasurement o)
	{
		CopyConn(o);
		ssid = o.ssid;
		bssid = o.bssid;
		encType = o.encType;
	}

	@Override
	void ReadOwn(WfBinFileReader fr) throws IOException
	{
		ssid = fr.ReadString();
		// A BSSID string that Bssid.FromString cannot parse leaves bssid null, and WriteOwn and
		// ToHessian both handle that case.
		bssid = Bssid.FromString(fr.ReadString());
		encType = fr.ReadInt8();
	}

	@Override
	void WriteOwn(WfBinFileWriter fw) throws IOException
	{
		fw.WriteString(ssid);
		// A null BSSID is written as a null string.
		fw.WriteString(bssid == null ? null : bssid.toString());
		fw.WriteInt8(encType);
	}

	public WifiSession ToHessian()
	{
		WifiSession session = FillSession(new WifiSession());
		session.setSsid(ssid);
		session.setBssid(bssid == null ? null : bssid.GetBytes());
		session.setEncType(encType);
		return session;
	}
}
