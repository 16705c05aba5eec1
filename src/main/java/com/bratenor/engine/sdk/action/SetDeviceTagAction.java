/*
 * Stores the device tag in the engine preferences and reports an encrypted form of it to the AP
 * manager; if no AP manager exists, neither happens. enc prefixes 16 random bytes to the tag's
 * bytes and encrypts them with AES/CBC/PKCS5Padding under a key decoded from a fixed Base64
 * string. It returns Base64 text, or null when encryption fails.
 */
package com.bratenor.engine.sdk.action;

import android.util.Base64;
import android.util.Log;

import com.google.android.gms.common.util.ArrayUtils;
import com.bratenor.core.CoreFactory;
import com.bratenor.cross.factories.enc.EncFactory;
import com.bratenor.enc.TCipherMode;
import com.bratenor.enc.WfCipherItf;
import com.bratenor.enc.WfEncFactoryItf;
import com.bratenor.enc.WfEncGlobals;
import com.bratenor.enc.WfSecretKeySpecItf;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;
import com.bratenor.util.lang.xcpt.WfException;

import java.security.SecureRandom;

import javax.crypto.IllegalBlockSizeException;

public class SetDeviceTagAction  extends WeFiRunnable
{
	private String m_tag;

	public SetDeviceTagAction(String tag)
	{
		super(PoolExecutor.SDK_TASKS, "SetDeviceTagAction");
		m_tag = tag;
	}

	@Override
	public void onRun() throws Exception
	{
		if(CoreFactory.GetApMgr() == null) {
			return;
		}
		EnginePrefs.getInstance().setLastTag(m_tag);
		CoreFactory.GetApMgr().ReportTag(enc(m_tag));
	}

	private String enc(String str){
		byte[] keyBytes = decoderB64("dnQ3Y3ZoODczdDRnb2hkcTRjaW5mZjg3eTM0dHhkYjg=");
		WfEncFactoryItf fact;
		try {
			fact = WfEncGlobals.GetFactory();
		}catch(NullPointerException ex){
			WfEncGlobals.SetFactory( new EncFactory() );
			fact = WfEncGlobals.GetFactory();
		}
		try {
			WfSecretKeySpecItf keySpecItf = fact.CreateSecretKeySpec(keyBytes, 0,
					keyBytes.length, "AES");
			WfCipherItf cip = fact.CreateCipher("AES/CBC/PKCS5Padding");

			cip.Init(TCipherMode.CRM_ENCRYPT, keySpecItf, null, 0);
			try {
				byte[] salt = new byte[16];
				new SecureRandom().nextBytes(salt);
				// The random prefix almost surely makes repeated calls give different output for
				// the same tag; e.g. a 5-byte tag gives 21 plaintext bytes, padded to 32
				// ciphertext bytes.
				byte[] ciphertext = cip.DoFinal(ArrayUtils.concatByteArrays(salt,str.getBytes()));
				return encoderB64(ciphertext);
			} catch (IllegalBlockSizeException e) {
				e.printStackTrace();
			}
		} catch (WfException e) {
			e.printStackTrace();
		}
		return null;
	}

	private static byte[] decoderB64(String str) {
		return Base64.decode(str, Base64.DEFAULT);
	}

	private static String encoderB64(byte[] array) {
		// Base64.DEFAULT wraps long output into lines and ends it with a newline, so the reported
		// text holds line breaks.
		String encoded = Base64.encodeToString(array, Base64.DEFAULT);
		Log.d("encoderB64", encoded);
		return encoded;
	}
}
