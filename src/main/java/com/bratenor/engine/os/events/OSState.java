/*
 * Captures the device state the engine bases its decisions on. read builds a fresh instance from
 * system settings, the power manager, the sticky battery broadcast and the Wi-Fi and cell command
 * objects. The package-visible fields let the event receivers in this package update an instance
 * in place. The cell service state is derived from airplane mode, so readCellState must run after
 * m_airplaneMode is set.
 */
package com.bratenor.engine.os.events;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.PowerManager;
import android.provider.Settings;

import com.bratenor.infra.os.factories.OsObjects;
import com.bratenor.infra.os.factories.WiFiCommands;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiCellDataState;
import com.bratenor.sdk.common.WeFiCellInfoGetter;
import com.bratenor.sdk.common.WeFiCellServiceState;
import com.bratenor.types.Bssid;

/**
 * The device's state as the engine sees it: airplane mode, battery, screen, Wi-Fi state and
 * BSSID, last scan time and the cellular state.
 */
public class OSState
{
	/** How the battery is powered: BatteryManager's EXTRA_PLUGGED value. */
	public static class BatteryInfo
	{
		/**
		 * 0 when the device is not plugged in or no battery broadcast was available.
		 */
		private final int m_plugged;

		BatteryInfo(int plugged)
		{
			m_plugged = plugged;
		}

		public int getPlugged()
		{
			return m_plugged;
		}
	}

	/** The cellular state as read last. */
	static class CellState implements WeFiCellInfoGetter
	{
		/**
		 * Both stay null until readCellState fills them.
		 */
		WeFiCellServiceState m_service;
		WeFiCellDataState m_data;

		@Override
		public WeFiCellServiceState getCellServiceState()
		{
			return m_service;
		}

		@Override
		public WeFiCellDataState getCellDataState()
		{
			return m_data;
		}

		@Override
		public boolean isDataAvailable()
		{
			// Only CONNECTED counts as data, so a null or any other data state gives false.
			return m_data == WeFiCellDataState.CONNECTED;
		}

		@Override
		public String toString()
		{
			return m_service + "/" + m_data;
		}
	}

	boolean m_airplaneMode;
	boolean m_screenOn;
	/**
	 * UNKNOWN until read or an event sets a real state.
	 */
	WiFiState m_wifiState = WiFiState.UNKNOWN;
	Bssid m_activeBssid;
	/**
	 * Never set by read; it stays 0 until a scan event records a time.
	 */
	long m_lastScanArrivedTime;
	BatteryInfo m_battery = new BatteryInfo(0);
	final CellState m_cell = new CellState();

	/** The state read now from the OS. */
	public static OSState read(Context ctx)
	{
		OSState state = new OSState();
		state.m_airplaneMode = Settings.Global.getInt(ctx.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
		state.m_screenOn = ((PowerManager) ctx.getSystemService(Context.POWER_SERVICE)).isInteractive();
		// Registering a null receiver only returns the last sticky battery intent, without
		// subscribing to updates.
		Intent battery = ctx.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		state.m_battery = new BatteryInfo(battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0));
		WiFiCommands cmds = OsObjects.factory().wifiCmds();
		state.m_wifiState = cmds.getWiFiState();
		// The BSSID is fetched only when connected; otherwise it stays null.
		if (state.m_wifiState == WiFiState.CONNECTED)
		{
			state.m_activeBssid = cmds.getConnectedBSSID();
		}
		state.readCellState();
		return state;
	}

	void readCellState()
	{
		// The service state is inferred without asking telephony: POWER_OFF in airplane mode,
		// IN_SERVICE otherwise.
		m_cell.m_service = m_airplaneMode ? WeFiCellServiceState.POWER_OFF : WeFiCellServiceState.IN_SERVICE;
		// DISCONNECTED is passed in as the default argument of the cell data query.
		m_cell.m_data = OsObjects.factory().cellCmds().getCellDataState(WeFiCellDataState.DISCONNECTED);
	}

	public boolean airplaneMode()
	{
		return m_airplaneMode;
	}

	public BatteryInfo batteryInfo()
	{
		return m_battery;
	}

	public boolean screenIsOn()
	{
		return m_screenOn;
	}

	/** Wi-Fi is on once it is enabled (disconnected or further). */
	public boolean wifiIsOn()
	{
		// Depends on WiFiState's declaration order: every state declared at or after DISCONNECTED
		// counts as on, so reordering the enum changes this result.
		return m_wifiState.ordinal() >= WiFiState.DISCONNECTED.ordinal();
	}

	public WeFiCellInfoGetter cellInfo()
	{
		return m_cell;
	}

	public WiFiState wifiState()
	{
		return m_wifiState;
	}

	public long lastScanArrivedTime()
	{
		return m_lastScanArrivedTime;
	}

	public Bssid activeBssid()
	{
		return m_activeBssid;
	}

	@Override
	public String toString()
	{
		return "{wifi=" + m_wifiState + " " + m_activeBssid + ", screenOn=" + m_screenOn + ", airplane=" + m_airplaneMode + ", cell=" + m_cell
				+ ", lastScan=" + m_lastScanArrivedTime + "}";
	}
}
