package com.bratenor.sdk.client;

/**
 * The client is already initialized.
 */
public class WeFiAlreadyInitializedException extends Exception
{
}
