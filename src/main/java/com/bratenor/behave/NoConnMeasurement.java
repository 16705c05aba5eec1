/*
 * A session record made only of the shared fields of ConnMeasurement. Its ReadOwn and WriteOwn do
 * nothing, so its stored form ends after the signal value, and ToHessian only fills a
 * NoConnSession.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;

import wefi.cl.NoConnSession;

/**
 * A stretch of time without a data connection; it has no fields beyond the shared ones.
 */
public class NoConnMeasurement extends ConnMeasurement
{
	public static NoConnMeasurement Create()
	{
		return new NoConnMeasurement();
	}

	public void Copy(NoConnMeasurement o)
	{
		CopyConn(o);
	}

	@Override
	void ReadOwn(WfBinFileReader fr)
	{
	}

	@Override
	void WriteOwn(WfBinFileWriter fw)
	{
	}

	public NoConnSession ToHessian()
	{
		return FillSession(new NoConnSession());
	}
}
