/*
 * Immutable once built: both values come from the constructor, and there are no setters.
 */
package wefi.cl;

import java.io.Serializable;

/**
 * A tag the user gave the device, and how many times it was given.
 */
public class DeviceTag implements Serializable {
	private static final long serialVersionUID = 1L;
	private String tag;
	private int times;

	public DeviceTag(String tag, int times) {
		this.tag = tag;
		this.times = times;
	}

	public String getTag() {
		return tag;
	}

	public int getTimes() {
		return times;
	}

	@Override
	public String toString() {
		return "DeviceTag{tag='" + tag + "', times=" + times + '}';
	}
}
