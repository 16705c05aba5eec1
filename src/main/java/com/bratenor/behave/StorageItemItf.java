/*
 * The single write hook that the behaviour store calls for every kind of record it holds.
 */
package com.bratenor.behave;

import com.bratenor.file.WfBinFileWriter;

import java.io.IOException;

/**
 * A record the behaviour store can hold: it writes its own bytes after the store's type code.
 */
public interface StorageItemItf
{
	void ToFile(WfBinFileWriter fw) throws IOException;
}
