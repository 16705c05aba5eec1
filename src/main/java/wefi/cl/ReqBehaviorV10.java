/*
 * A serializable container of six arrays, one for each kind of record, each with a plain getter
 * and setter.
 */
package wefi.cl;

import java.io.Serializable;

/**
 * The behaviour report sent to the server: the stored sessions, events and device tags. An
 * array stays null when there is nothing of its kind.
 */
public class ReqBehaviorV10 implements Serializable {
	private static final long serialVersionUID = 1L;
	private WifiSession[] wifiSessions;
	private CellSession[] cellSessions;
	private WimaxSession[] wimaxSessions;
	private NoConnSession[] noConnSessions;
	private EventReq[] eventList;
	private DeviceTag[] deviceTags;

	public WifiSession[] getWifiSessions() {
		return wifiSessions;
	}

	/**
	 * Setters keep the caller's array and getters return that same array, so changing an array
	 * after setting it changes the report.
	 */
	public void setWifiSessions(WifiSession[] wifiSessions) {
		this.wifiSessions = wifiSessions;
	}

	public CellSession[] getCellSessions() {
		return cellSessions;
	}

	public void setCellSessions(CellSession[] cellSessions) {
		this.cellSessions = cellSessions;
	}

	public WimaxSession[] getWimaxSessions() {
		return wimaxSessions;
	}

	public void setWimaxSessions(WimaxSession[] wimaxSessions) {
		this.wimaxSessions = wimaxSessions;
	}

	public NoConnSession[] getNoConnSessions() {
		return noConnSessions;
	}

	public void setNoConnSessions(NoConnSession[] noConnSessions) {
		this.noConnSessions = noConnSessions;
	}

	public EventReq[] getEventList() {
		return eventList;
	}

	public void setEventList(EventReq[] eventList) {
		this.eventList = eventList;
	}

	public DeviceTag[] getDeviceTags() {
		return deviceTags;
	}

	public void setDeviceTags(DeviceTag[] deviceTags) {
		this.deviceTags = deviceTags;
	}
}
