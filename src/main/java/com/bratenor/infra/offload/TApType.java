/*
 * Four access-point kinds; APT_UNKNOWN covers an access point not yet classified.
 */
package com.bratenor.infra.offload;

/** Kind of the connected access point, as the offload state reports it. */
public enum TApType
{
	APT_UNKNOWN, APT_OPEN, APT_SECURED, APT_CAPTIVE
}
