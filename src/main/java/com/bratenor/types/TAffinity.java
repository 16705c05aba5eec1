/*
 * A plain enum: each constant carries no value beyond its name and order.
 */
package com.bratenor.types;

/**
 * What an access point is to the user.
 */
public enum TAffinity
{
	APA_NONE, APA_HOME_OR_FRIEND, APA_WORKPLACE, APA_MOBILE_HOTSPOT, APA_OTHER_LOCAL, APA_PUBLIC, APA_ONBOARD
}
