package com.bratenor.ext.util.infra;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class WeFiUtilExt
{
	/** A stable, non-negative id of a text: the first 8 bytes of its SHA-1. */
	public static Long createUniqueId(String text)
	{
		try
		{
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
			long id = 0;
			for (int i = 0; i < 8; i++)
			{
				id = (id << 8) | (digest[i] & 0xFF);
			}
			return id & Long.MAX_VALUE;
		} catch (NoSuchAlgorithmException e)
		{
			throw new IllegalStateException(e);
		}
	}
}
