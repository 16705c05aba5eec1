/*
 * Builds unique object names under one folder for the bucket uploads.
 */
package com.bratenor.ftp;

import java.util.UUID;

/**
 * Object names for uploads to the storage bucket: under a folder, one new name per call.
 */
public class GcsPathGenerator
{
	private final String m_folder;

	public GcsPathGenerator(String folder)
	{
		m_folder = folder;
	}

	public String getPath()
	{
		// The UUID keeps two names apart when they fall within the same millisecond.
		return m_folder + "/" + System.currentTimeMillis() + "-" + UUID.randomUUID();
	}
}
