/*
 * A plain serializable holder with a getter and a setter for each field and no checks, so any
 * value, including an end before the start, is stored as given.
 */
package wefi.cl;

import java.io.Serializable;

/**
 * What every reported connection session holds: its id, its start and end (GMT ms), the bytes
 * received and sent, and the average signal. A wire object of the behaviour report: its class
 * and field names are part of the format.
 */
public class ConnSession implements Serializable {
	/**
	 * Java serialization compares this value with the one in a stream and rejects a mismatch, so
	 * it stays fixed while the fields do.
	 */
	private static final long serialVersionUID = 1L;
	private long connId;
	private long startTime;
	private long endTime;
	private long rxBytes;
	private long txBytes;
	private int signal;

	public long getConnId() {
		return connId;
	}

	public void setConnId(long connId) {
		this.connId = connId;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getRxBytes() {
		return rxBytes;
	}

	public void setRxBytes(long rxBytes) {
		this.rxBytes = rxBytes;
	}

	public long getTxBytes() {
		return txBytes;
	}

	public void setTxBytes(long txBytes) {
		this.txBytes = txBytes;
	}

	public int getSignal() {
		return signal;
	}

	public void setSignal(int signal) {
		this.signal = signal;
	}

	@Override
	public String toString() {
		return "ConnSession{connId=" + connId + ", startTime=" + startTime + ", endTime=" + endTime + ", rxBytes=" + rxBytes
				+ ", txBytes=" + txBytes + ", signal=" + signal + '}';
	}
}
