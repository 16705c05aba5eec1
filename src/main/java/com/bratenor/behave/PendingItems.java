/*
 * Buffers measurements, events and device tag reports in memory, one list per kind, until a caller
 * takes them through the getters or discards them with PurgeData. Each public Add passes its
 * argument to a private DoAdd. DoAdd builds a fresh instance with that type's Create, fills it by
 * calling Copy with the argument, and appends that new instance, so a list never holds the
 * caller's own object. Add turns an OutOfMemoryError raised on the way into a negative return
 * code, and each successful append logs the counts of all lists.
 */
package com.bratenor.behave;

import com.bratenor.logger.WfLog;

import java.util.ArrayList;

class PendingItems
{
	/**
	 * Each list is allocated once in Construct and afterwards only cleared, never reassigned, so
	 * references handed out by the getters stay attached to this object.
	 */
	private ArrayList<WifiMeasurement> mWiFiMeasurements;
	private ArrayList<CellMeasurement> mCellMeasurements;
	private ArrayList<WimaxMeasurement> mWimaxMeasurements;
	private ArrayList<NoConnMeasurement> mNoConnMeasurements;
	private ArrayList<Event> mEvents;
	private ArrayList<DeviceTagReport> mDeviceTags;
	
	private static final String module = "PendingItems";
	
	/**
	 * Private so that instances come only from Create; an object built without Construct would
	 * have every list null, and NumItems, PurgeData and every Add would throw.
	 */
	private PendingItems()
	{
	}
	
	public static PendingItems Create()
	{
		PendingItems pndItems = new PendingItems();
		pndItems.Construct();
		return pndItems;		
	}
	
	private void Construct()
	{
		mWiFiMeasurements = new ArrayList<WifiMeasurement>();
		mCellMeasurements = new ArrayList<CellMeasurement>();
		mWimaxMeasurements = new ArrayList<WimaxMeasurement>();
		mNoConnMeasurements = new ArrayList<NoConnMeasurement>();
		mEvents = new ArrayList<Event>();
		mDeviceTags = new ArrayList<DeviceTagReport>();
	}
	
	/**
	 * Returns 0 once the new instance is appended, or -1007 if an OutOfMemoryError escapes DoAdd;
	 * other throwables propagate. The Event and DeviceTagReport overloads use the same -1007,
	 * while cell, WiMAX and no-conn use -1030, -1032 and -1035, so a -1007 alone does not tell
	 * which list failed.
	 */
	public int Add(WifiMeasurement wifiMsr)
	{
		int res = -1007;
		
		try // catches OOM
		{
			DoAdd(wifiMsr);
			res = 0;
		}
		catch(OutOfMemoryError e)
		{
		}
		
		return res;
	}
	
	public int Add(CellMeasurement cellMsr)
	{
		int res = -1030;
		
		try // catches OOM
		{
			DoAdd(cellMsr);
			res = 0;
		}
		catch(OutOfMemoryError e)
		{
		}
		
		return res;
	}
	
	public int Add(WimaxMeasurement wimaxMsr)
	{
		int res = -1032;
		
		try // catches OOM
		{
			DoAdd(wimaxMsr);
			res = 0;
		}
		catch(OutOfMemoryError e)
		{
		}
		
		return res;
	}
	
	public int Add(NoConnMeasurement noConnMsr)
	{
		int res = -1035;
		
		try // catches OOM
		{
			DoAdd(noConnMsr);
			res = 0;
		}
		catch(OutOfMemoryError e)
		{
		}
		
		return res;
	}
	
	public int Add(Event event)
	{
		int res = -1007;
		
		try // catches OOM
		{
			DoAdd(event);
			res = 0;
		}
		catch(OutOfMemoryError e)
		{
		}
		
		return res;
	}
	
	
	public int Add(DeviceTagReport deviceTag)
	{
		int res = -1007;
		
		try // catches OOM
		{
			DoAdd(deviceTag);
			res = 0;
		}
		catch(OutOfMemoryError e)
		{
		}
		
		return res;
	}
	
	
	/**
	 * Returns the live list, not a snapshot: anything the caller adds or removes changes NumItems,
	 * and PurgeData empties the list the caller holds.
	 */
	public ArrayList<WifiMeasurement> GetWiFiMeasurements()
	{
		return mWiFiMeasurements;
	}
	
	public ArrayList<CellMeasurement> GetCellMeasurements()
	{
		return mCellMeasurements;
	}
	
	public ArrayList<WimaxMeasurement> GetWimaxMeasurements()
	{
		return mWimaxMeasurements;
	}
	
	public ArrayList<NoConnMeasurement> GetNoConnMeasurements()
	{
		return mNoConnMeasurements;
	}
	
	public ArrayList<Event> GetEvents()
	{
		return mEvents;
	}
	
	public ArrayList<DeviceTagReport> GetDeviceTags()
	{
		return mDeviceTags;
	}
	
	/**
	 * Sums all six lists; for example two Wi-Fi measurements, one event and nothing else give 3.
	 */
	public int NumItems()
	{
		return mWiFiMeasurements.size() + 
		mCellMeasurements.size() +
		mWimaxMeasurements.size() +
		mNoConnMeasurements.size() +
		mEvents.size() +
		mDeviceTags.size(); 
	}
	
	/**
	 * Clears in place rather than allocating new lists, so lists already returned by the getters
	 * become empty as well.
	 */
	public void PurgeData()
	{
		WfLog.Debug(module,  "Purging pending events");
		mWiFiMeasurements.clear();
		mCellMeasurements.clear();
		mWimaxMeasurements.clear();
		mNoConnMeasurements.clear();
		mDeviceTags.clear();
		mEvents.clear();
	}
	
	/**
	 * The argument is only read through Copy; the list receives the instance from Create, so later
	 * changes to the caller's object do not reach the pending item.
	 */
	private void DoAdd(WifiMeasurement wifiMsr)
	{
		WfLog.Debug(module,  "Adding a pending measurement");
		WifiMeasurement newMsr = WifiMeasurement.Create();
		newMsr.Copy(wifiMsr);
		mWiFiMeasurements.add(newMsr);
		LogNumItems("Wi-Fi msr added");
	}
	
	private void DoAdd(CellMeasurement cellMsr)
	{
		WfLog.Debug(module,  "Adding a pending cell measurement");
		CellMeasurement newMsr = CellMeasurement.Create();
		newMsr.Copy(cellMsr);
		mCellMeasurements.add(newMsr);
		LogNumItems("Cell msr added");
	}
	
	private void DoAdd(WimaxMeasurement wimaxMsr)
	{
		WfLog.Debug(module,  "Adding a pending WiMAX measurement");
		WimaxMeasurement newMsr = WimaxMeasurement.Create();
		newMsr.Copy(wimaxMsr);
		mWimaxMeasurements.add(newMsr);
		LogNumItems("WiMAX msr added");
	}

	private void DoAdd(NoConnMeasurement noConnMsr)
	{
		WfLog.Debug(module,  "Adding a pending no-conn measurement");
		NoConnMeasurement newMsr = NoConnMeasurement.Create();
		newMsr.Copy(noConnMsr);
		mNoConnMeasurements.add(newMsr);
		LogNumItems("No-conn msr added");
	}
	
	private void DoAdd(Event event)
	{
		WfLog.Debug(module,  "Adding a pending event");
		Event newEvent = Event.Create();
		newEvent.Copy(event);
		mEvents.add(newEvent);
		LogNumItems("Event added");
	}
	
	private void DoAdd(DeviceTagReport deviceTagReport)
	{
		WfLog.Debug(module,  "Adding a pending");
		DeviceTagReport newMsr = DeviceTagReport.Create();
		newMsr.Copy(deviceTagReport);
		mDeviceTags.add(newMsr);
		LogNumItems("deviceTag msr added");
	}
	
	/**
	 * Called after the append, so the logged counts already include the item just added.
	 */
	private void LogNumItems(String msg)
	{
		WfLog.Debug(module, msg + ". Pending items now: " + 
				mWiFiMeasurements.size() + " Wi-Fi msrs, " +
				mCellMeasurements.size() + " Cell msrs, " +
				mWimaxMeasurements.size() + " WiMAX msrs, " +
				mNoConnMeasurements.size() + " No-conn msrs, " +
				mEvents.size() + " events" +
				mDeviceTags.size() + " mDeviceTags msrs"
				);
	}
	
}
