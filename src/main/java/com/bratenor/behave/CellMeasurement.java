/*
 * A cellular session record. The shared connection fields come from ConnMeasurement, and this
 * class adds the PLMN, cell id and network type. It reads and writes them after the shared fields
 * and copies all of them into a CellSession for the report.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;

import java.io.IOException;

import wefi.cl.CellSession;

/**
 * A session on a cellular network. Its own fields are stored as int32 PLMN, int32 cell id and
 * int8 network type.
 */
public class CellMeasurement extends ConnMeasurement
{
	public int plmn;
	public int cellId;
	public byte netType;

	public static CellMeasurement Create()
	{
		return new CellMeasurement();
	}

	public void Copy(CellMeasurement o)
	{
		CopyConn(o);
		plmn = o.plmn;
		cellId = o.cellId;
		netType = o.netType;
	}

	@Override
	void ReadOwn(WfBinFileReader fr) throws IOException
	{
		plmn = fr.ReadInt32();
		cellId = fr.ReadInt32();
		netType = fr.ReadInt8();
	}

	@Override
	void WriteOwn(WfBinFileWriter fw) throws IOException
	{
		fw.WriteInt32(plmn);
		fw.WriteInt32(cellId);
		fw.WriteInt8(netType);
	}

	public CellSession ToHessian()
	{
		// FillSession sets the shared fields first, so only the cell fields are added here.
		CellSession session = FillSession(new CellSession());
		session.setPlmn(plmn);
		session.setCellId(cellId);
		session.setNetType(netType);
		return session;
	}
}
