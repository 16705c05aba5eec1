/*
 * A device tag record with its count. FromFile and ToFile move the tag and then the count, Copy
 * duplicates both, and ToHessian builds the report's DeviceTag. FromFile ignores its currentTime
 * argument here.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;

import java.io.IOException;

import wefi.cl.DeviceTag;

/**
 * A tag the user gave the device and how often. Stored as string tag and int32 count.
 */
public class DeviceTagReport implements StorageItemItf
{
	public String tag;
	public int times;

	public static DeviceTagReport Create()
	{
		return new DeviceTagReport();
	}

	public void Copy(DeviceTagReport o)
	{
		tag = o.tag;
		times = o.times;
	}

	public void FromFile(WfBinFileReader fr, long currentTime) throws IOException
	{
		tag = fr.ReadString();
		times = fr.ReadInt32();
	}

	@Override
	public void ToFile(WfBinFileWriter fw) throws IOException
	{
		fw.WriteString(tag);
		fw.WriteInt32(times);
	}

	public DeviceTag ToHessian()
	{
		return new DeviceTag(tag, times);
	}
}
