/*
 * An immutable serializable record: type, time and text are fixed by the constructor and only read
 * back afterwards.
 */
package wefi.cl;

import java.io.Serializable;

/**
 * A behaviour event: its type, GMT time and free text.
 */
public class EventReq implements Serializable {
	private static final long serialVersionUID = 1L;
	private int eventType;
	private long eventTime;
	private String eventData;

	public EventReq(int eventType, long eventTime, String eventData) {
		this.eventType = eventType;
		this.eventTime = eventTime;
		this.eventData = eventData;
	}

	public int getEventType() {
		return eventType;
	}

	public long getEventTime() {
		return eventTime;
	}

	public String getEventData() {
		return eventData;
	}

	@Override
	public String toString() {
		// A null eventData prints as 'null' inside the quotes.
		return "EventReq{eventType=" + eventType + ", eventTime=" + eventTime + ", eventData='" + eventData + "'}";
	}
}
