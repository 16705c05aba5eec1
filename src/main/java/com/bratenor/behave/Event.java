/*
 * A behaviour event record made of a type, a GMT time and a data string, read and written in that
 * fixed order. Copy duplicates it field by field, and ToHessian turns it into an EventReq for the
 * report. FromFile takes currentTime only to match the other records and does not use it.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;

import java.io.IOException;

import wefi.cl.EventReq;

/**
 * A behaviour event. Stored as int32 type, int64 GMT time and string data.
 */
public class Event implements StorageItemItf
{
	public int type;
	public long time;
	public String data;

	public static Event Create()
	{
		return new Event();
	}

	public void Copy(Event o)
	{
		type = o.type;
		time = o.time;
		data = o.data;
	}

	public void FromFile(WfBinFileReader fr, long currentTime) throws IOException
	{
		type = fr.ReadInt32();
		time = fr.ReadInt64();
		data = fr.ReadString();
	}

	@Override
	public void ToFile(WfBinFileWriter fw) throws IOException
	{
		fw.WriteInt32(type);
		fw.WriteInt64(time);
		fw.WriteString(data);
	}

	public EventReq ToHessian()
	{
		return new EventReq(type, time, data);
	}
}
