/*
 * Affinity tags for an access point; WeFiAPInfo parcels one per access point.
 */
package com.bratenor.sdk.common;

/**
 * What an access point is to the user (home, work, public, ...), as tagged by the user or the server.
 */
public enum WeFiApAffinity
{
	APA_NONE, APA_HOME_OR_FRIEND, APA_WORKPLACE, APA_MOBILE_HOTSPOT, APA_OTHER_LOCAL, APA_PUBLIC, APA_ONBOARD
}
