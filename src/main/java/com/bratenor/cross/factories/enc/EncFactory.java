/*
 * Builds keys and ciphers for the portable code on top of javax.crypto. Key wraps a SecretKeySpec.
 * WfCipher wraps a Cipher and turns its checked and state exceptions into WfException. The order
 * of calls is CreateCipher, then Init, then Update as often as needed and DoFinal last. GetIv
 * reads the IV back after Init.
 */
package com.bratenor.cross.factories.enc;

import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.util.lang.xcpt.WfException;

import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The encryption factory of this platform: keys and ciphers backed by javax.crypto.
 */
public class EncFactory implements WfEncFactoryItf
{
	@Override
	public WfSecretKeySpecItf CreateSecretKeySpec(byte[] key, int offset, int length, String algorithm) throws WfException
	{
		try
		{
			return new Key(new SecretKeySpec(key, offset, length, algorithm));
		} catch (IllegalArgumentException e)
		{
			// SecretKeySpec rejects a bad key or algorithm with IllegalArgumentException, which is
			// rethrown as WfException with its message.
			throw new WfException("Bad key: " + e.getMessage());
		}
	}

	@Override
	public WfCipherItf CreateCipher(String transformation) throws WfException
	{
		try
		{
			return new WfCipher(Cipher.getInstance(transformation));
		} catch (GeneralSecurityException e)
		{
			// Covers both an unknown transformation and an unknown padding.
			throw new WfException("No cipher " + transformation + ": " + e);
		}
	}

	/** A key over a javax.crypto SecretKeySpec. */
	private static class Key implements WfSecretKeySpecItf
	{
		private final SecretKeySpec m_spec;

		Key(SecretKeySpec spec)
		{
			m_spec = spec;
		}

		@Override
		public byte[] GetEncoded()
		{
			return m_spec.getEncoded();
		}

		@Override
		public int GetEncodedLength()
		{
			// Computed from the encoded bytes on each call.
			return m_spec.getEncoded().length;
		}

		@Override
		public String GetAlgorithm()
		{
			return m_spec.getAlgorithm();
		}

		@Override
		public String GetFormat()
		{
			return m_spec.getFormat();
		}
	}

	/** A cipher over javax.crypto.Cipher; its faults come out as WfException. */
	private static class WfCipher implements WfCipherItf
	{
		private final Cipher m_cipher;

		WfCipher(Cipher cipher)
		{
			m_cipher = cipher;
		}

		@Override
		public void Init(TCipherMode mode, WfSecretKeySpecItf keySpec, byte[] iv, int offset) throws WfException
		{
			int opmode = mode == TCipherMode.CRM_ENCRYPT ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
			// The key is rebuilt from the encoded bytes and algorithm, so any WfSecretKeySpecItf
			// works here, not only Key.
			SecretKeySpec key = new SecretKeySpec(keySpec.GetEncoded(), keySpec.GetAlgorithm());
			try
			{
				// Without an IV, encryption picks a random one (read it back with GetIv).
				if (iv == null)
				{
					m_cipher.init(opmode, key);
				} else
				{
					// Exactly one block of IV is taken from offset; with AES that is iv[offset] to
					// iv[offset+15].
					m_cipher.init(opmode, key, new IvParameterSpec(iv, offset, m_cipher.getBlockSize()));
				}
			} catch (GeneralSecurityException e)
			{
				throw new WfException("Cipher init failed: " + e);
			}
		}

		@Override
		public int GetIv(byte[] iv, int offset, int outLength)
		{
			byte[] own = m_cipher.getIV();
			// Copies at most outLength bytes and returns the count. A 16-byte IV with outLength 8
			// gives 8; a cipher with no IV gives 0 and copies nothing.
			int length = own == null ? 0 : Math.min(own.length, outLength);
			if (length > 0)
			{
				System.arraycopy(own, 0, iv, offset, length);
			}
			return length;
		}

		@Override
		public int GetOutputSize(int length) throws WfException
		{
			try
			{
				return m_cipher.getOutputSize(length);
			} catch (IllegalStateException e)
			{
				// getOutputSize throws IllegalStateException when Init has not run.
				throw new WfException("Cipher not initialised");
			}
		}

		@Override
		public int Update(byte[] in, int inOffset, int inLength, byte[] out, int outOffset, int outLength) throws WfException
		{
			try
			{
				// Returns the number of bytes written to out.
				return m_cipher.update(in, inOffset, inLength, out, outOffset);
			} catch (GeneralSecurityException | IllegalStateException e)
			{
				throw new WfException("Cipher update failed: " + e);
			}
		}

		@Override
		public int DoFinal(byte[] in, int inOffset, int inLength, byte[] out, int outOffset, int outLength) throws WfException
		{
			try
			{
				return m_cipher.doFinal(in, inOffset, inLength, out, outOffset);
			} catch (GeneralSecurityException | IllegalStateException e)
			{
				throw new WfException("Cipher final failed: " + e);
			}
		}

		@Override
		public byte[] DoFinal(byte[] in) throws WfException, IllegalBlockSizeException
		{
			try
			{
				// IllegalBlockSizeException reaches the caller as is; bad padding and state errors
				// are wrapped.
				return m_cipher.doFinal(in);
			} catch (BadPaddingException | IllegalStateException e)
			{
				throw new WfException("Cipher final failed: " + e);
			}
		}
	}
}
