package com.bratenor.sdk.client;

/**
 * The WeFi SDK service cannot be bound.
 */
public class WeFiServiceNotInstalledException extends Exception
{
}
