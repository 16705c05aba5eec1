/*
 * Checks the global encryption factory end to end. With no factory installed, GetFactory throws
 * NullPointerException, and an EncFactory is installed in its place. That factory then builds an
 * AES key and two AES/CBC/PKCS5Padding ciphers. The encrypting cipher gets no IV, picks one and
 * hands it back, and the decrypting cipher is given that IV, so the round trip only succeeds when
 * both sides use the same one.
 */
package com.bratenor.cross.factories.enc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class EncFactoryTest
{
	@Test
	public void installedFactoryEncryptsWithARandomIvAndDecryptsBack() throws Exception
	{
		WfEncGlobals.SetFactory(null);
		try
		{
			WfEncGlobals.GetFactory();
			// This is thrown outside the catch, which only takes NullPointerException, so a
			// factory that is still present fails the test.
			throw new AssertionError("no factory set: NullPointerException expected");
		} catch (NullPointerException expected)
		{
			WfEncGlobals.SetFactory(new EncFactory());
		}
		WfEncFactoryItf factory = WfEncGlobals.GetFactory();
		// Thirty-two ASCII characters give a 32-byte key, which AES takes as a 256-bit key.
		byte[] keyBytes = "0123456789abcdef0123456789abcdef".getBytes(StandardCharsets.US_ASCII);
		WfSecretKeySpecItf key = factory.CreateSecretKeySpec(keyBytes, 0, keyBytes.length, "AES");
		byte[] plain = "device tag: lobby".getBytes(StandardCharsets.UTF_8);

		WfCipherItf encrypt = factory.CreateCipher("AES/CBC/PKCS5Padding");
		// A null IV on encrypt lets the cipher choose one; GetIv reads it back below.
		encrypt.Init(TCipherMode.CRM_ENCRYPT, key, null, 0);
		byte[] cipherText = encrypt.DoFinal(plain);
		byte[] iv = new byte[16];
		assertEquals(16, encrypt.GetIv(iv, 0, iv.length));
		// PKCS5 padding always adds 1 to 16 bytes: the 17-byte plaintext gets 15, which makes two
		// 16-byte blocks.
		assertEquals(32, cipherText.length);
		// Only the first 17 bytes are compared, so ciphertext that merely began with the plaintext
		// would fail here.
		assertFalse(Arrays.equals(Arrays.copyOf(cipherText, plain.length), plain));

		WfCipherItf decrypt = factory.CreateCipher("AES/CBC/PKCS5Padding");
		decrypt.Init(TCipherMode.CRM_DECRYPT, key, iv, 0);
		assertArrayEquals(plain, decrypt.DoFinal(cipherText));
	}
}
