package com.bratenor.sdk.client;

/**
 * The client lost its service, so it cannot send requests.
 */
public class WeFiInvalidClientException extends Exception
{
}
