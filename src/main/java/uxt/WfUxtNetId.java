/*
 * Holds the six values that identify a network in UXT records and gives them value semantics. Two
 * ids are equal only when all six fields match, and the hash is built from the same six, so an id
 * works as a map key or set element while its fields stay unchanged. CopyFrom lets a holder refill
 * its own instance from another rather than share one.
 */
package uxt;

import java.util.Arrays;

/**
 * A network's id in UXT records: mNetId0 is its TUxtConnType number; the rest identify it within
 * that type (Wi-Fi: mNetId3 is the BSSID as WfUxtWifi.GetCnr).
 */
public class WfUxtNetId
{
	public byte mNetId0;
	public int mNetId1;
	public int mNetId2;
	public long mNetId3;
	public byte mNetId4;
	public byte mNetId5;

	public static WfUxtNetId Create()
	{
		return new WfUxtNetId();
	}

	/**
	 * Copies field by field into this instance; since every field is primitive, later changes to o
	 * do not reach this one.
	 */
	void CopyFrom(WfUxtNetId o)
	{
		mNetId0 = o.mNetId0;
		mNetId1 = o.mNetId1;
		mNetId2 = o.mNetId2;
		mNetId3 = o.mNetId3;
		mNetId4 = o.mNetId4;
		mNetId5 = o.mNetId5;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof WfUxtNetId))
		{
			return false;
		}
		WfUxtNetId other = (WfUxtNetId) o;
		return mNetId0 == other.mNetId0 && mNetId1 == other.mNetId1 && mNetId2 == other.mNetId2 && mNetId3 == other.mNetId3
				&& mNetId4 == other.mNetId4 && mNetId5 == other.mNetId5;
	}

	@Override
	public int hashCode()
	{
		// Each field is widened to long with its sign kept, so byte -1 and int -1 both hash as
		// long -1. Equal ids always give equal hashes because the same six values feed equals.
		return Arrays.hashCode(new long[] {mNetId0, mNetId1, mNetId2, mNetId3, mNetId4, mNetId5});
	}

	@Override
	public String toString()
	{
		return "NetId{" + mNetId0 + "," + mNetId1 + "," + mNetId2 + "," + mNetId3 + "," + mNetId4 + "," + mNetId5 + "}";
	}
}
