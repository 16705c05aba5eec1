/*
 * Checks that ErrorReportsMngr keeps each distinct fault in filesDir/errors as
 * "<uniqueId>.<reported>.<unreported>.crash", renaming the file as its counts change, and sends
 * one combined report once a crash reporter is set. Files are written off the test thread, so
 * every step waits for the expected name with waitForFile.
 */
package com.bratenor.infra.ers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bratenor.common.infra.CrashlyticsInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ErrorReportsMngrTest
{
	/**
	 * Every fault is created here, with only the message varying. The id taken from fault(0) is
	 * expected to name the files of fault(1) and fault(2), so the id does not depend on the
	 * message.
	 */
	private static Exception fault(int value)
	{
		return new IllegalStateException("bad " + value);
	}

	@Test
	public void aFaultIsKeptCountedAndReported() throws Exception
	{
		// as before the UI process's start sets the crash reporter
		ErrorReportsMngr.init(null);
		ErrorReportsMngr.setContext(RuntimeEnvironment.getApplication());
		File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "errors");
		Long id = new ErrorReport(fault(0)).getUniqueId();

		ErrorReportsMngr.setProcess("GUI Process");
		ErrorReportsMngr.errorReport(fault(1), " ctx=", "first");
		// The first fault gives 0 reported and 1 unreported.
		File first = waitForFile(folder, id + ".0.1.crash");
		ErrorReportsMngr.errorReport(fault(2), " ctx=", "second");
		waitForFile(folder, id + ".0.2.crash");
		// The second fault renames the file to the new counts instead of adding a second file.
		assertTrue(!first.exists());

		final List<String> sent = new ArrayList<>();
		// Setting a reporter sends the stored report, after which the counts become 2 reported and
		// 0 unreported.
		ErrorReportsMngr.init(new CrashlyticsInterface()
		{
			@Override
			public void report(String report)
			{
				sent.add(report);
			}
		});
		waitForFile(folder, id + ".2.0.crash");
		assertEquals(1, sent.size());
		// The report carries the process name and the first fault's context, "first", followed by
		// the counts as they stood before sending.
		assertTrue(sent.get(0), sent.get(0).contains("Error in GUI Process:  ctx=first"));
		assertTrue(sent.get(0).contains("Reported: 0, Unreported: 2"));
	}

	private static File waitForFile(File folder, String name) throws InterruptedException
	{
		File file = new File(folder, name);
		// Polls for up to 100 × 50 ms = 5 s; on failure the message lists what the folder holds.
		for (int i = 0; i < 100 && !file.exists(); i++)
		{
			Thread.sleep(50);
		}
		assertTrue(name + " in " + java.util.Arrays.toString(folder.list()), file.exists());
		return file;
	}
}
