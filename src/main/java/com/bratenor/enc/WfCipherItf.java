/*
 * Declares a cipher contract: a caller calls Init with a mode, key spec and IV, feeds data through
 * Update, and finishes with DoFinal, either into a caller buffer with offsets and an int result or
 * as one returned array.
 */
package com.bratenor.enc;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import javax.crypto.IllegalBlockSizeException;

public interface WfCipherItf extends WfUnknownItf{

    void Init(TCipherMode mode, WfSecretKeySpecItf keySpec, byte[] iv, int offset) throws WfException;

    int GetIv(byte[] iv, int offset, int outLength);

    int GetOutputSize(int length) throws WfException;

    int Update(byte[] in, int inOffset, int inLength, byte[] out, int outOffset, int outLength) throws WfException;

    int DoFinal(byte[] in, int inOffset, int inLength, byte[] out, int outOffset, int outLength) throws WfException;

    byte[] DoFinal(byte[] in) throws WfException, IllegalBlockSizeException;
}
