/*
 * Contract for the engine's access-point list manager. Callers query the last scan and the
 * connected point and restart the candidate iteration. They also push server data (operator
 * details, server ids, taggable SSIDs) back onto the scanned networks.
 */
package com.bratenor.engine.logic;

import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TEncMode;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import wefi.cl.ScanReqInfo;

/**
 * The access points the engine sees: the last scan's list, the connected one, and the iteration
 * over the candidates to connect.
 */
public interface ApListManItf
{
	/** Null while no Wi-Fi access point is connected. */
	AccessPointItf activeAp();

	/**
	 * The access points from the last scan.
	 */
	List<AccessPointItf> apList();

	/** Starts trying the candidates from the best one again. */
	void RestartIteration(String reason);

	/** The encryption the access point announced; ENC_NONE for one not in the list. */
	TEncMode encModeOf(AccessPointItf ap);

	/** The last scan's access points as a report to the server carries them. */
	ScanReqInfo[] scanReport();

	/** Operator details the server gave, by SSID: the access points of these networks carry them. */
	void setOpnDetails(Map<String, WeFiOpnInfo> opns);

	/** The server's ids of the scanned networks, by SSID, and those of them it lets the user tag. */
	void setWeFiIds(Map<String, Long> ids, Collection<String> ugmAllowed);
}
