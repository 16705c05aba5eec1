package com.bratenor.enc;

/**
 * A secret key built from raw bytes for one algorithm, e.g. "AES".
 */
public interface WfSecretKeySpecItf extends WfKeyItf
{
}
