/*
 * Names whether a cipher is initialised to encrypt or decrypt.
 */
package com.bratenor.enc;

/**
 * What a cipher is initialised to do.
 */
public enum TCipherMode
{
	CRM_ENCRYPT, CRM_DECRYPT
}
