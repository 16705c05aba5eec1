/*
 * BEGIN truncates the file and END appends to it, as WfBinFileWriter.OpenEx maps them.
 */
package com.bratenor.file;

/**
 * Where writing starts in an opened file: at its start (replacing the content) or at its end.
 */
public enum TOpenPos
{
	BEGIN, END
}
