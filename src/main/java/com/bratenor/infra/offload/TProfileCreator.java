/*
 * Three creators, with PRC_UNKNOWN when the profile's origin is not known.
 */
package com.bratenor.infra.offload;

/** Who created the saved profile of the connected access point. */
public enum TProfileCreator
{
	PRC_UNKNOWN, PRC_ENGINE, PRC_USER
}
