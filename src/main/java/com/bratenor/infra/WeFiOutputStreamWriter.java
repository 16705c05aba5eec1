/*
 * A text sink that LogCatReader writes each log line to, newline included.
 */
package com.bratenor.infra;

import java.io.IOException;

public interface WeFiOutputStreamWriter
{
	void write(String str) throws IOException;
}
