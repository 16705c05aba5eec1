/*
 * Accessors over one offload-state snapshot: user identity, connected access point, traffic, audit
 * session id, location, engine data and screen state. clone returns another IOffloadState, so a
 * caller can hold a copy apart from the live state.
 */
package com.bratenor.infra.offload;

import com.bratenor.engine.offload.WfAccessPoint;
import com.bratenor.engine.offload.WfEngineData;
import com.bratenor.engine.offload.WfUserIdentify;
import com.bratenor.sdk.common.ILocation;
import com.bratenor.sdk.common.TrafficMeasurement;

/**
 * A snapshot of the offload state: who the user is, the connected access point, traffic,
 * audit session, location and engine data.
 */
public interface IOffloadState
{
	WfUserIdentify getUserIdentify();

	/** Null while no Wi-Fi access point is connected. */
	WfAccessPoint getAccessPoint();

	TrafficMeasurement getTrafficMeasurement();

	long getAuditSessionId();

	ILocation getLocation();

	WfEngineData getEngineData();

	boolean isScreenOn();

	IOffloadState clone();
}
