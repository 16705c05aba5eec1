/*
 * Three owners, with CBO_NONE meaning no one bypassed the portal.
 */
package com.bratenor.infra.offload;

/** Who got past the captive portal of the connected access point. */
public enum TCaptiveBypassOwner
{
	CBO_NONE, CBO_ENGINE, CBO_USER
}
