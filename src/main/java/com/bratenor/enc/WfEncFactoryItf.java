package com.bratenor.enc;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

/**
 * Makes the platform's keys and ciphers.
 */
public interface WfEncFactoryItf extends WfUnknownItf
{
	/** A key from length bytes of key at offset, for algorithm (e.g. "AES"). */
	WfSecretKeySpecItf CreateSecretKeySpec(byte[] key, int offset, int length, String algorithm) throws WfException;

	/** A cipher for a transformation such as "AES/CBC/PKCS5Padding". */
	WfCipherItf CreateCipher(String transformation) throws WfException;
}
