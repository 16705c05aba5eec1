/*
 * The base of the session records: it owns the shared fields, their file layout and their transfer
 * to a report session, while each subclass supplies ReadOwn and WriteOwn for its own fields.
 * FromFile and ToFile always handle the shared part first and then call the subclass hook, so the
 * two orders must stay mirrored. ShiftTimes lets SessionAdjuster move a session onto another
 * clock.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;

import java.io.IOException;

import wefi.cl.ConnSession;

/**
 * What the session measurements share: the connection's id, its start and end (GMT ms; an end
 * of 0 while it lasts), bytes received and sent, and the average signal. Stored as int64 id,
 * start, end, rx, tx and int32 signal, followed by the kind's own fields.
 */
abstract class ConnMeasurement implements StorageItemItf
{
	public long connectionId;
	public long startTime;
	public long endTime;
	public long rxBytes;
	public long txBytes;
	public int signal;

	void CopyConn(ConnMeasurement o)
	{
		connectionId = o.connectionId;
		startTime = o.startTime;
		endTime = o.endTime;
		rxBytes = o.rxBytes;
		txBytes = o.txBytes;
		signal = o.signal;
	}

	/** A session still open when read is reported as lasting until currentTime. */
	public void FromFile(WfBinFileReader fr, long currentTime) throws IOException
	{
		connectionId = fr.ReadInt64();
		startTime = fr.ReadInt64();
		endTime = fr.ReadInt64();
		rxBytes = fr.ReadInt64();
		txBytes = fr.ReadInt64();
		signal = fr.ReadInt32();
		// An open session is closed at read time only in memory; for example, a start of 1000, a
		// stored end of 0 and a currentTime of 5000 give a session from 1000 to 5000.
		if (endTime == 0)
		{
			endTime = currentTime;
		}
		ReadOwn(fr);
	}

	@Override
	public void ToFile(WfBinFileWriter fw) throws IOException
	{
		fw.WriteInt64(connectionId);
		fw.WriteInt64(startTime);
		fw.WriteInt64(endTime);
		fw.WriteInt64(rxBytes);
		fw.WriteInt64(txBytes);
		fw.WriteInt32(signal);
		WriteOwn(fw);
	}

	/** Moves the session's times by the given milliseconds. */
	void ShiftTimes(long offset)
	{
		startTime += offset;
		// Both ends move together, so the duration stays the same.
		endTime += offset;
	}

	<T extends ConnSession> T FillSession(T session)
	{
		session.setConnId(connectionId);
		session.setStartTime(startTime);
		session.setEndTime(endTime);
		session.setRxBytes(rxBytes);
		session.setTxBytes(txBytes);
		session.setSignal(signal);
		return session;
	}

	abstract void ReadOwn(WfBinFileReader fr) throws IOException;

	abstract void WriteOwn(WfBinFileWriter fw) throws IOException;
}
