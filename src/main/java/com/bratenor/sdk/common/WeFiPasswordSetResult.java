/*
 * Binary outcome enum for an attempt to save an access point's password.
 */
package com.bratenor.sdk.common;

/**
 * Result of setting a password for an access point.
 */
public enum WeFiPasswordSetResult
{
	PASSWORD_SAVED, PASSWORD_NOT_SAVED
}
