/*
 * Runs logcat as a child process and copies its output, line by line, into a writer.
 */
package com.bratenor.infra;

import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Copies the device log ("logcat -d"), filtered to the given tag specs, into a writer. Where no
 * logcat can be run, nothing is written.
 */
public class LogCatReader
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.ErrorsReport);

	private final String m_name;
	private final WeFiOutputStreamWriter m_out;

	public LogCatReader(String name, WeFiOutputStreamWriter out)
	{
		m_name = name;
		m_out = out;
	}

	public void readLogCat(String[] filters)
	{
		// -d dumps the current buffer and exits, so the read loop ends.
		List<String> command = new ArrayList<>(Arrays.asList("logcat", "-d", "-v", "time"));
		command.addAll(Arrays.asList(filters));
		// *:S silences every other tag, leaving only the tags in the filter specs.
		command.add("*:S");
		Process process = null;
		try
		{
			// Error output from logcat is merged into the same stream and copied too.
			process = new ProcessBuilder(command).redirectErrorStream(true).start();
			BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()));
			String line;
			while ((line = in.readLine()) != null)
			{
				m_out.write(line + "\n");
			}
		} catch (Exception e)
		{
			// Lines copied before a failure stay written.
			LOG.w(m_name, ": no logcat: ", e.getMessage());
		} finally
		{
			if (process != null)
			{
				// Ends the child process on every path, failure included.
				process.destroy();
			}
		}
	}
}
