/*
 * A WiMAX session record: the shared connection fields plus a base station id string. The id is
 * written after the shared fields, copied by Copy and passed into the WimaxSession for the report.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;

import java.io.IOException;

import wefi.cl.WimaxSession;

/**
 * A session on a WiMAX network. Its own field is stored as string base station id.
 */
public class WimaxMeasurement extends ConnMeasurement
{
	public String bsId;

	public static WimaxMeasurement Create()
	{
		return new WimaxMeasurement();
	}

	public void Copy(WimaxMeasurement o)
	{
		CopyConn(o);
		bsId = o.bsId;
	}

	@Override
	void ReadOwn(WfBinFileReader fr) throws IOException
	{
		bsId = fr.ReadString();
	}

	@Override
	void WriteOwn(WfBinFileWriter fw) throws IOException
	{
		fw.WriteString(bsId);
	}

	public WimaxSession ToHessian()
	{
		WimaxSession session = FillSession(new WimaxSession());
		session.setBsId(bsId);
		return session;
	}
}
