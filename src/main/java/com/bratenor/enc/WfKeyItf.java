/*
 * Package-private contract exposing a key's encoded bytes, their length, algorithm and format.
 */
package com.bratenor.enc;

import com.bratenor.util.lang.lang.WfUnknownItf;

interface WfKeyItf extends WfUnknownItf{

    byte[] GetEncoded();

    int GetEncodedLength();

    String GetAlgorithm();

    String GetFormat();

}
