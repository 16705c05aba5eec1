/*
 * Checks that SetDeviceTagAction hands its tag to the manager registered through
 * CoreFactory.SetApMgr as Base64 AES/CBC ciphertext whose first plaintext block is random. Two
 * runs with the same tag must report different strings, and decrypting one report must give back
 * the tag after that block.
 */
package com.bratenor.engine.sdk.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.util.Base64;

import com.bratenor.core.CoreFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class SetDeviceTagActionTest
{
	@Test
	public void theTagReachesTheApManagerEncryptedWithAFreshSaltEachTime() throws Exception
	{
		List<String> reported = new ArrayList<>();
		// The list's add method acts as the manager, so every report lands in the list; the last
		// line of the test sets the manager back to null.
		CoreFactory.SetApMgr(reported::add);

		new SetDeviceTagAction("office floor 3").run();
		new SetDeviceTagAction("office floor 3").run();

		assertEquals(2, reported.size());
		// Equal tags giving unequal ciphertexts shows the random first block changes on every run.
		assertNotEquals(reported.get(0), reported.get(1));
		// The key the action holds; the first block hides the random IV and salt, the rest is the tag.
		byte[] key = Base64.decode("dnQ3Y3ZoODczdDRnb2hkcTRjaW5mZjg3eTM0dHhkYjg=", Base64.DEFAULT);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		// A zero IV is enough because in CBC a wrong IV only spoils the first decrypted block, and
		// that block is dropped below.
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
		byte[] plain = cipher.doFinal(Base64.decode(reported.get(0), Base64.DEFAULT));
		// Bytes 16 to the end skip the random block, so the remaining plaintext must be exactly
		// the tag's UTF-8 bytes.
		assertEquals("office floor 3", new String(Arrays.copyOfRange(plain, 16, plain.length), StandardCharsets.UTF_8));
		CoreFactory.SetApMgr(null);
	}
}
