/*
 * Declares what connection modes and the cross-platform bridge may read or change on the running
 * engine: the mode to switch to, measurement and Wi-Fi timing stamps, traffic reads, and the
 * engine's managers and state holders. In ServiceCmds, every mode switch made through it runs as a
 * task on the engine core pool.
 */
package com.bratenor.engine;

import com.bratenor.base.LimitedList;
import com.bratenor.behave.ApplicationTraffic;
import com.bratenor.engine.logic.ApListManItf;
import com.bratenor.engine.logic.crossplatform.CrossPlatformBridge;
import com.bratenor.engine.os.events.OSState;
import com.bratenor.sdk.common.ProvisionClientMode;

/**
 * The engine as its connection modes and the cross-platform bridge see it.
 */
public interface EngineContext
{
	/**
	 * Takes a freshly built mode. ServiceCmds.setAutoMode calls it from an engine-pool task, and
	 * the passive screen-off mode calls it when the screen turns on.
	 */
	void setNextConnMode(BaseConnectionMode nextConnectionMode);

	BaseConnectionMode currConnMode();

	BaseConnectionMode prevConnMode();

	void setClientStartMode(ProvisionClientMode serverClientMode);

	long lastMeasurementCall();

	long lastAppMeasurementCall();

	void readInterfaceTrafficInfo();

	void readApplicationsTrafficInfo();

	void setCellWaitForScanTimeStamp(long lastCellDisconnectTimestamp);

	long cellWaitForScanTimeStamp();

	void setFirstScanArrivedAfterWiFiOn(boolean firstArrived);

	long lastAssociatingStartTime();

	void associatingStarted();

	void setCommCacheDwnldInPrgrs(boolean inProgress);

	boolean getCommCacheDwnldInPrgrs();

	long lastWiFiEnablingTime();

	void setWiFiEnablingTimeNow();

	ApplicationTraffic[] getAppTrafficData();

	long getLastConnectedTime();

	void setLastConnectedTime(long currentTime);

	LimitedList<ActivityDetails> getLastOpenActivities();

	boolean isWiFiSettingActivityOpen();

	UgmManager ugmMngr();

	EngineState engineState();

	OSState osState();

	ApListManItf apMan();

	CrossPlatformBridge cpBridge();
}
