package com.bratenor.sdk.client;

/**
 * A request before the client's init succeeded.
 */
public class WeFiNotInitializedException extends Exception
{
}
