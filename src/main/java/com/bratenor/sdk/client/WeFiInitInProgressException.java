package com.bratenor.sdk.client;

/**
 * An init is already waiting for the service's reply.
 */
public class WeFiInitInProgressException extends Exception
{
}
