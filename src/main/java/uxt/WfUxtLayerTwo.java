package uxt;

import com.bratenor.types.hes.TConnType;

/**
 * What the link layer tells a UXT pixel about a network: its id, signal, properties, frequency,
 * and the last traffic sample (time and byte counters) for throughput.
 */
public class WfUxtLayerTwo
{
	public WfUxtNetId mNetId;
	public byte mLastRssi;
	public TConnType mConnType;
	public byte mNetProp6;
	public byte mNetProp7;
	public byte mNetProp8;
	public byte mNetProp9;
	public byte mNetProp10;
	public int mFrequency;
	public long mTrafficTimestamp;
	public long mLastRx;
	public long mLastTx;
}
