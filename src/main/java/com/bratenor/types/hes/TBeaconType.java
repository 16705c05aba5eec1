/*
 * Two plain constants that separate infrastructure access points from ad hoc peers.
 */
package com.bratenor.types.hes;

/**
 * The kind of network an access point's beacon announces.
 */
public enum TBeaconType
{
	BCT_INFRASTRUCTURE, BCT_AD_HOC
}
