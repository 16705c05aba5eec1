package com.bratenor.enc;

import com.bratenor.util.lang.lang.WfUnknownItf;
import com.bratenor.util.lang.xcpt.WfException;

import javax.crypto.IllegalBlockSizeException;

/**
 * Cipher contract in which Update and DoFinal read an input range and write into a caller-supplied
 * output array at an offset.
 */
public interface WfCipherItf extends WfUnknownItf{

    void Init(TCipherMode encryptMode, WfSecretKeySpecItf keySpec, byte[] iv, int offset) throws WfException;

    int GetIv(byte[] iv, int offset, int outLength);

    int GetOutputSize(int length) throws WfException;

    int Update(byte[] in, int i, int length, byte[] in2, int j, int length2) throws WfException;

    int DoFinal(byte[] in, int i, int length, byte[] in2, int j, int length2) throws WfException;

    byte[] DoFinal(byte[] pass) throws WfException, IllegalBlockSizeException;
}
