/*
 * Lists the logging sections that Logger keys levels by and LoggerWrapper turns into tags.
 */
package com.bratenor.util.infra.log;

/**
 * The areas of the app that log; each one is a log tag and has its own level.
 */
public enum LogSection
{
	UTILS,
	INFRA,
	ErrorsReport,
	Engine,
	WiFi,
	WPA,
	WPA2_ENTERPRISE,
	SDK,
	CONNECTIVITY_MGR,
	CELL_IMPL,
	TRAFFIC_COUNTER,
	OFFLOAD_STT,
	MULTIPLE_INSTANCES,
	PERIODIC_WATCHER,
	FOURSQUARE,
	WeFiApplication,
	Gui,
	LOCATION_DIALOG,
	WHITELIST_DIALOG,
	POPUP_MAN,
	POPUP_GUI;

	public String stringValue()
	{
		// Engine gives the tag "WeFi.Engine"; case is kept.
		return "WeFi." + name();
	}
}
