/*
 * Keeps a sequence of typed records on disk and converts them into the session, event and tag
 * arrays of a behavior request. The items file holds records made of an int type code followed by
 * the item's own serialization, and a meta file holds a version constant and the record count,
 * which Load reads into mNumItems. Writes run inside a transaction: StartTransaction backs up the
 * items and meta files and creates an update marker, Add appends records, and CommitTransaction
 * deletes the marker. Whenever Load finds the marker it first copies the backups back, and a meta
 * file that cannot be read or has another version leaves the store empty.
 */
package com.bratenor.behave;

import com.bratenor.behave.debug.WfDebugInfoItf;
import com.bratenor.behave.debug.WfDebugInfoMgr;
import com.bratenor.engine.logic.EnginePrefs;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.TOpenPos;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.infra.EnginePrefsItf;
import com.bratenor.logger.TCrashReportType;
import com.bratenor.logger.WfLog;

import java.io.EOFException;
import java.io.IOException;
import java.util.ArrayList;

import wefi.cl.CellSession;
import wefi.cl.DeviceTag;
import wefi.cl.EventReq;
import wefi.cl.NoConnSession;
import wefi.cl.ReqBehaviorV10;
import wefi.cl.WifiSession;
import wefi.cl.WimaxSession;

public class Storage
{
	private String mFileName = null;
	private String mBackupFileName = null;
	/**
	 * Only the existence of this file matters: RollbackWithoutClose and Load check it with
	 * FileExists and nothing is ever written into it.
	 */
	private String mUpdateInProgressFileName = null;
	private String mMetaFileName = null;
	private String mMetaBackupFileName = null;
	
	/**
	 * Must equal the number of records in the items file, because DoGetData reads exactly this
	 * many records in sequence.
	 */
	private int mNumItems = 0;
	/**
	 * Held only in memory; after a restart a leftover marker is dealt with by Load, not by this
	 * flag.
	 */
	private boolean mInTransaction = false;

	private static final String module = "Storage";
	
	private static final String backupSuffix = ".back";
	private static final String updateInProgressSuffix = ".update";
	private static final String metaSuffix = ".meta";
	/**
	 * Returned by DoGetData when at least one record failed to read; GetData then resets the store
	 * to empty.
	 */
	public static final int READ_ERROR = -1037;
	
	/**
	 * Returns null when Construct fails, which can only happen in Load, for example -1036 when a
	 * FileExists check fails or -1026 when the empty store cannot be written.
	 */
	public static Storage Create(String filename, FileMgrItf fileMgr)
	{
		Storage storageFile = new Storage();
		
		return storageFile.Construct(filename, fileMgr) == 0 ? storageFile : null; 
	}
	
	/**
	 * Refuses with -1018 while a transaction is open. The backups are taken before the marker is
	 * created, so whenever Load sees the marker the backups hold the state from before this batch.
	 * errNo records which step was running when an IOException hit (-1019 meta copy, -1020 items
	 * copy or backup delete, -1021 writer creation, -1022 marker creation) and appears only in the
	 * log; the caller gets -1024 for any IOException or -1027 for any other throwable, and
	 * mInTransaction stays false in both cases.
	 */
	public int StartTransaction(FileMgrItf fileMgr)
	{
		if (mInTransaction)
		{
			return -1018;
		}
		
		WfBinFileWriter fw = null;
		int errNo = -1019;
		
		int res = 0;
		try
		{
			fileMgr.CopyFile(mMetaFileName, mMetaBackupFileName);
			errNo = -1020;
			if (fileMgr.FileExists(mFileName))
			{
				fileMgr.CopyFile(mFileName, mBackupFileName);
			}
			else
			{
				fileMgr.DeleteFile(mBackupFileName); // no items: a rollback deletes the file
			}
			errNo = -1021;
			fw = WfBinFileWriter.Create(fileMgr);
			errNo = -1022;
			// Nothing is written to the marker before it is closed in the finally block; its
			// presence is all that RollbackWithoutClose and Load test.
			fw.Replace(mUpdateInProgressFileName);
		}
		catch (IOException e)
		{
			WfLog.Err(module, "StartTransaction failed with err " + errNo + ": " + e.toString());
			res = -1024;
		}
		catch (Throwable t)
		{
			WfLog.Err(module, "StartTransaction got unexpected throwable: " + t.toString());
			res = -1027;
		}
		finally
		{
			CloseWriteFile(fw);
		}
		if (res == 0)
		{
			mInTransaction = true;
		}
		return res;
	}

	/**
	 * Deleting the marker is the whole commit: each Add has already updated the items and meta
	 * files, and the backup files are left on disk.
	 */
	public int CommitTransaction(FileMgrItf fileMgr)
	{
		if (!mInTransaction)
		{
			return -1023;
		}
		CloseTransaction(fileMgr);
		return 0;
	}

	/**
	 * Restores the backups and reloads their count, but leaves the marker and the open
	 * transaction in place. A later Load would restore the same backups again.
	 */
	public void Rollback(FileMgrItf fileMgr)
	{
		if (mInTransaction)
		{
			Load(fileMgr);
		}
	}

	/**
	 * If any record fails, the records that did parse are still set on behavMsg, the store is
	 * reset through CreateEmptyItemsFile and 0 is returned, so the failed and remaining stored
	 * records are dropped. Only an exception outside the per-record handling, such as a failure to
	 * open the items file, yields -1033 with a crash report. A successful read leaves the stored
	 * records in place; removing them is left to PurgeData.
	 */
	public int GetData(ReqBehaviorV10 behavMsg, long currentTime, SessionAdjuster sessionAdjuster, FileMgrItf fileMgr)
	{
		WfBinFileReader fr = null;
		int res = 0;
		try
		{
			fr = WfBinFileReader.Create(fileMgr);
			fr.Open(mFileName);
			res = DoGetData(fr, behavMsg, currentTime, sessionAdjuster);
			if (res != 0)
			{
				CreateEmptyItemsFile(fileMgr);
				res = 0;
			}
		}
		catch (Throwable e)
		{
			WfLog.Err(module, "GetData() failed: " + e.toString());
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to read behavior storage", e, "");
			res = -1033;
		}
		finally
		{
			CloseReadFile(fr);
		}
		return res;
	}
	
	public int NumItems()
	{
		return mNumItems;
	}
	
	/**
	 * Deletes the marker too, so a transaction open at this point can no longer be restored from
	 * its backups by Load; mInTransaction is left unchanged.
	 */
	public void PurgeData(FileMgrItf fileMgr) throws IOException
	{
		WfLog.Debug(module, "Purging data");
		DoPurgeData(fileMgr);
	}
	// Private:
	private void RollbackWithoutClose(FileMgrItf fileMgr)
	{
		try
		{
			if ( fileMgr.FileExists(mUpdateInProgressFileName)) // if update in progress
			{
				if (fileMgr.FileExists(mBackupFileName))
				{
					fileMgr.CopyFile(mBackupFileName, mFileName); // restore the original file
				}
				else
				{
					fileMgr.DeleteFile(mFileName); // there was no items file
				}
				if (fileMgr.FileExists(mMetaBackupFileName))
				{
					fileMgr.CopyFile(mMetaBackupFileName, mMetaFileName); // restore the original file
				}
			}
		}
		catch (IOException e)
		{
		}
	}

	/**
	 * Needs an open transaction, otherwise -1025. The meta file is rewritten with the incremented
	 * count before the record is appended, and mNumItems advances only after ToFile returns; if a
	 * write throws, the marker from StartTransaction makes the next Load restore the backups. Only
	 * IOException is caught here. itemType must be one of the codes ReadItem accepts (1 to 5, or
	 * 7), or reading this record back throws.
	 */
	public int Add(StorageItemItf item, int itemType, FileMgrItf fileMgr)
	{
		if (!mInTransaction)
		{
			return -1025;
		}
		
		int res = 0;
		WfBinFileWriter meta = null;
		WfBinFileWriter fw = null;
		try
		{
			// store a new item
			meta = WfBinFileWriter.Create(fileMgr);
			meta.Open(mMetaFileName);
			int newNumItems = mNumItems + 1;
			// The same constant is compared in DoLoad and written by CreateEmptyItemsFile; any
			// other value there resets the store to empty.
			meta.WriteInt32(-1412628430); // items file version
			meta.WriteInt32(newNumItems);
			
			fw = WfBinFileWriter.Create(fileMgr);
			// Positioned at the end of the items file so records stay in the order they were
			// added, which DoGetData relies on when it reads them back one after another.
			fw.OpenEx(mFileName, TOpenPos.END);
			fw.WriteInt32(itemType);
			item.ToFile(fw);
			mNumItems = newNumItems;
		}
		catch (IOException e)
		{
			WfLog.Err(module, "DoAdd() failed: " + e.toString());
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "DoAdd() failed", e, "");
			res = -1031;
		}
		finally
		{
			CloseWriteFile(fw);
			CloseWriteFile(meta);
		}
		return res;
	}
	/**
	 * DeleteFile ignores failures, so whether the store ends up empty depends on
	 * CreateEmptyItemsFile, which deletes the items file and the marker once more.
	 */
	private void DoPurgeData(FileMgrItf fileMgr)
	{
		DeleteFile(fileMgr, mFileName);
		DeleteFile(fileMgr, mMetaFileName);
		DeleteFile(fileMgr, mUpdateInProgressFileName);  // we can't leave this one
		// around, because of rollback.
		CreateEmptyItemsFile(fileMgr);
	}
	private void DeleteFile(FileMgrItf fileMgr, String fileName)
	{
		try
		{
			fileMgr.DeleteFile(fileName);
		}
		catch (IOException e)
		{
		}
	}
	

	private Storage()
	{
	}
	
	private int Construct(String filename, FileMgrItf fileMgr)
	{
		int res = ConstructFileNames(filename);
		if (res != 0)
		{
			return res;
		}
		
		return Load(fileMgr);
	}

	/**
	 * For filename "beh" this yields "beh.back", "beh.update", "beh.meta" and "beh.meta.back"; the
	 * meta backup is named from the meta file, not from filename. It always returns 0.
	 */
	private int ConstructFileNames(String filename)
	{
		// name the files
		mFileName = filename;

		mBackupFileName = filename;
		mBackupFileName = mBackupFileName		    
		.concat(backupSuffix);

		mUpdateInProgressFileName = filename;
		mUpdateInProgressFileName = mUpdateInProgressFileName		    
		.concat(updateInProgressSuffix);

		mMetaFileName = filename;
		mMetaFileName = mMetaFileName
		.concat(metaSuffix);
		
		mMetaBackupFileName = mMetaFileName;
		mMetaBackupFileName = mMetaBackupFileName
		.concat(backupSuffix);

		return 0;
	}
	
	/**
	 * The meta file gets the version and a zero count before the items file and the marker are
	 * deleted, so a later Load reads a count of 0 with no items file and no marker. mNumItems is
	 * reset only when every step succeeded; otherwise it keeps its old value and -1026 is
	 * returned.
	 */
	private int CreateEmptyItemsFile(FileMgrItf fileMgr)
	{
		int res = 0;
		WfBinFileWriter fw = null;
		// Create a file with no items:
		try
		{
			fw = WfBinFileWriter.Create(fileMgr);
			fw.Replace(mMetaFileName);
			fw.WriteInt32(-1412628430); // items file version
			fw.WriteInt32(0);
			fileMgr.DeleteFile(mFileName); // discard existing file, if any
			fileMgr.DeleteFile(mUpdateInProgressFileName);
		}
		catch (IOException e)
		{
			WfLog.Err(module, "CreateEmptyItemsFile() failed: " + e.toString());
			res = -1026;
		}
		finally
		{
			CloseWriteFile(fw);
		}     
		if (res == 0)
		{
			mNumItems = 0;
		}
		
		return res;
	}
	
	/**
	 * Runs at construction and from Rollback. A present marker triggers the restore before the
	 * meta file is checked, so the count read afterwards is the one saved by StartTransaction.
	 * Only a failing FileExists returns directly (-1036); everything else is decided in DoLoad.
	 */
	private int Load(FileMgrItf fileMgr)
	{
		boolean metaExists = false;
		
		int res = 0;
		try
		{
			boolean updateInProgress = fileMgr.FileExists(mUpdateInProgressFileName);
			
			if (updateInProgress) // if update in progress
			{
				RollbackWithoutClose(fileMgr);
			}
			metaExists  = fileMgr.FileExists(mMetaFileName);
		}
		catch (IOException e)
		{
			res = -1036;
		}
		
		if (res != 0)
		{
			return res;
		}
		return 	DoLoad(metaExists, fileMgr);
	}

	/**
	 * A missing meta file is replaced by an empty store before reading. Any failure to read the
	 * meta file ends in PurgeData and a result of 0, so a damaged meta file costs the stored items
	 * instead of failing construction; a failure to create the missing meta file returns its own
	 * code.
	 */
	private int DoLoad(boolean metaExists, FileMgrItf fileMgr)
	{
		int res = 0;
		if (!metaExists)
		{
			res = CreateEmptyItemsFile(fileMgr);
			if (res != 0)
			{
				return res;
			}
			
		}
		WfBinFileReader fr = WfBinFileReader.Create(fileMgr); 
		
		res = DoLoad(fileMgr, fr);
		CloseReadFile(fr);
		if (res != 0) // purge on error
		{
			try
			{
				PurgeData(fileMgr);
				res = 0;
			}
			catch (IOException e)
			{
				WfLog.Warn(module, "Failed to purge data: " + e.toString());
				res =  -1040;
			}
		}
		return res;
	}

	/**
	 * A version mismatch is repaired by writing an empty store, which also sets mNumItems to 0; if
	 * that repair fails it is turned into an IOException so the caller purges. A missing or short
	 * meta file throws from Open or ReadInt32 and yields -1034 with a crash report.
	 */
	private int DoLoad(FileMgrItf fileMgr, WfBinFileReader fr)
	{
		int res = 0;
		try
		{
			fr.Open(mMetaFileName);
			int version = fr.ReadInt32();
			if (version == -1412628430)
			{
				mNumItems = fr.ReadInt32();
			}
			else
			{
				WfLog.Err(module, "Meta file corrupted or missing. Creating empty file...");
				res = CreateEmptyItemsFile(fileMgr);
				if (res != 0)
				{
					throw new IOException("Failed to create empty file");
				}
			}
		}
		catch (IOException e)
		{
			WfLog.Err(module, "Failed to read from meta file: " + e.toString());
			WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to read from meta file", e, "");
			res = -1034;
		}
		finally
		{
			CloseReadFile(fr);
		}
		return res;
	}

	/**
	 * Every record is attempted even after one fails, and each array is set on behavMsg only if
	 * its list is non-empty. For example, with mNumItems 3 holding a Wi-Fi record, an event and a
	 * record of type 6, behavMsg gets one Wi-Fi session and one event and the result is
	 * READ_ERROR.
	 */
	private int DoGetData(WfBinFileReader fr, ReqBehaviorV10 behavMsg, long currentTime, SessionAdjuster sessionAdjuster) throws IOException
	{
		int res = 0;

		ArrayList<WifiSession> wifiSessions = new ArrayList<WifiSession>();
		ArrayList<CellSession> cellSessions = new ArrayList<CellSession>();
		ArrayList<WimaxSession> wimaxSessions = new ArrayList<WimaxSession>();
		ArrayList<NoConnSession> noConnSessions = new ArrayList<NoConnSession>();
		ArrayList<EventReq> behaviorEvents = new ArrayList<EventReq>();
		ArrayList<DeviceTag> deviceTags = new ArrayList<DeviceTag>();

		WfDebugInfoItf debugInfo = WfDebugInfoMgr.GetInstance();
		for (int i = 0; i < mNumItems; ++i)
		{
			try
			{
				long msrId = ReadItem(fr, behavMsg, wifiSessions, cellSessions, wimaxSessions, noConnSessions, behaviorEvents, deviceTags, currentTime, sessionAdjuster);
				// Only measurement records return their connectionId; events and tags return -1,
				// so they never reach the debug info, and neither does an id of 0 or below.
				if (msrId > 0)
				{
					debugInfo.AddSentMeasureId(msrId);
				}
			}
			catch (Throwable e)
			{
				WfLog.Err(module, "DoGetData() failed: " + e.toString());
				WfLog.CreateCrashReport(TCrashReportType.CRT_EXCEPTION, "Failed to read behavior data (corrupted file?)", e, "");
				res = READ_ERROR;
			}
		}
		if (wifiSessions.size() > 0)
		{

			WifiSession[] wifiArray = new WifiSession[wifiSessions.size()];
			wifiSessions.toArray(wifiArray);
			behavMsg.setWifiSessions(wifiArray);
		}
		if (cellSessions.size() > 0)
		{
			CellSession[] cellArray = new CellSession[cellSessions.size()];
			cellSessions.toArray(cellArray);
			behavMsg.setCellSessions(cellArray);
		}
		if (wimaxSessions.size() > 0)
		{
			WimaxSession[] wimaxArray = new WimaxSession[wimaxSessions.size()];
			wimaxSessions.toArray(wimaxArray);
			behavMsg.setWimaxSessions(wimaxArray);
		}
		if (noConnSessions.size() > 0)
		{
			NoConnSession[] noConnSessionArray = new NoConnSession[noConnSessions.size()];
			noConnSessions.toArray(noConnSessionArray);
			behavMsg.setNoConnSessions(noConnSessionArray);
		}

		if (behaviorEvents.size() > 0)
		{
			EventReq[] eventsArray = new EventReq[behaviorEvents.size()];
			behaviorEvents.toArray(eventsArray);
			behavMsg.setEventList(eventsArray);

		}
		if(deviceTags.size()>0)
		{
			DeviceTag[] deviceTagsArray = new DeviceTag[deviceTags.size()];
			deviceTags.toArray(deviceTagsArray);
			behavMsg.setDeviceTags(deviceTagsArray);

		}
		else
		{
			// With no stored tags, the last tag kept in EnginePrefs is sent instead as a single
			// entry.
			addLastKnownTagToReport(behavMsg, deviceTags);
		}
 

		return res;
	}
	private void addLastKnownTagToReport(ReqBehaviorV10 behavMsg, ArrayList<DeviceTag> deviceTags)
	{
		EnginePrefsItf enginePrefs=  EnginePrefs.getInstance();
		// Needs both a non-null tag and a positive count; otherwise behavMsg's tag array is left
		// unchanged.
		if(enginePrefs.getLastTag()!=null && enginePrefs.getLastTagTimes() > 0)
		{
			deviceTags.add(new DeviceTag(enginePrefs.getLastTag(), enginePrefs.getLastTagTimes()));
			DeviceTag[] deviceTagsArray = new DeviceTag[deviceTags.size()];
			deviceTags.toArray(deviceTagsArray);

			behavMsg.setDeviceTags(deviceTagsArray);
		}
		
	}
	/**
	 * Reads the int type code that Add wrote, then the item body; the code picks the target list.
	 * An unknown code throws, which DoGetData counts as a failed record.
	 */
	private long ReadItem(WfBinFileReader fr, ReqBehaviorV10 behavMsg, ArrayList<WifiSession> wifiSessions,
			ArrayList<CellSession> cellSessions, ArrayList<WimaxSession> wimaxSessions, ArrayList<NoConnSession> noConnSessions, ArrayList<EventReq> eventsList, ArrayList<DeviceTag> deviceTagSessions, long currentTime, SessionAdjuster sessionAdjuster)
	throws IOException
	{
		long msrIdToReport;
		
		int storedItemType =  fr.ReadInt32();
		
		switch(storedItemType)
		{
			case 1: // Wi-Fi measurement
				msrIdToReport = ReadMeasurement(fr, wifiSessions, currentTime, sessionAdjuster);
				break;
			case 2: // event
				msrIdToReport = ReadEvent(fr, eventsList, currentTime);
				break;
			case 3: // cell measurement
				msrIdToReport = ReadCellMeasurement(fr, cellSessions, currentTime, sessionAdjuster);
				break;
			case 4: // WiMAX measurement
				msrIdToReport = ReadWimaxMeasurement(fr, wimaxSessions, currentTime, sessionAdjuster);
				break;
			case 5: // no-conn measurement
				msrIdToReport = ReadNoConnMeasurement(fr, noConnSessions, currentTime, sessionAdjuster);
				break;
			case 7: // device tag
				msrIdToReport = ReadTagMeasurement(fr, deviceTagSessions, currentTime);
				break;
			default:
				throw new IOException("Unknown record type: " + storedItemType);
		}
		
		return msrIdToReport;
	}

	private long ReadTagMeasurement(WfBinFileReader fr, ArrayList<DeviceTag> deviceTagSessions, long currentTime)
	throws IOException
	{
	
		DeviceTagReport deviceTagRep = DeviceTagReport.Create();
		deviceTagRep.FromFile(fr, currentTime);
		
		deviceTagSessions.add(deviceTagRep.ToHessian());

		return -1;
	}
	
	
	/**
	 * The measurement goes through the session adjuster before conversion, so the sent session
	 * carries any adjustment.
	 */
	private long ReadMeasurement(WfBinFileReader fr, ArrayList<WifiSession> wifiSessions, long currentTime, SessionAdjuster sessionAdjuster)  throws EOFException, IOException
	{
		WifiMeasurement msr = WifiMeasurement.Create();
		msr.FromFile(fr, currentTime);
		sessionAdjuster.AdjustWifiSession(msr);
		wifiSessions.add(msr.ToHessian());

		return msr.connectionId;
	}
	private long ReadCellMeasurement(WfBinFileReader fr, ArrayList<CellSession> cellSessions, long currentTime, SessionAdjuster sessionAdjuster)  throws EOFException, IOException
	{
		CellMeasurement msr = CellMeasurement.Create();
		msr.FromFile(fr, currentTime);
		sessionAdjuster.AdjustCellSession(msr);
		cellSessions.add(msr.ToHessian());
		
		return msr.connectionId;
	}
	private long ReadWimaxMeasurement(WfBinFileReader fr, ArrayList<WimaxSession> wimaxSessions, long currentTime, SessionAdjuster sessionAdjuster)  throws EOFException, IOException
	{
		WimaxMeasurement msr = WimaxMeasurement.Create();
		msr.FromFile(fr, currentTime);
		sessionAdjuster.AdjustWimaxSession(msr);
		wimaxSessions.add(msr.ToHessian());

		return msr.connectionId;

	}
	private long ReadNoConnMeasurement(WfBinFileReader fr, ArrayList<NoConnSession> noConnSessions, long currentTime, SessionAdjuster sessionAdjuster)  throws EOFException, IOException
	{
		NoConnMeasurement msr = NoConnMeasurement.Create();
		msr.FromFile(fr, currentTime);
		sessionAdjuster.AdjustNoConnSession(msr);
		noConnSessions.add(msr.ToHessian());

		return msr.connectionId;
	}

	private long ReadEvent(WfBinFileReader fr, ArrayList<EventReq> eventsList, long currentTime)  throws IOException
	{
		Event event = Event.Create();
		event.FromFile(fr, currentTime);
		eventsList.add(event.ToHessian());

		return -1L;
	}

	/**
	 * Accepts null and swallows close errors, so every finally block can call it even when Create
	 * or Open threw before the reader was assigned.
	 */
	private static void CloseReadFile(WfBinFileReader f)
	{
		if (f != null)
		{
			try
			{
				f.Close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * Same contract as CloseReadFile, for writers.
	 */
	private static void CloseWriteFile(WfBinFileWriter fw)
	{
		if (fw != null)
		{
			try
			{
				fw.Close();
			}
			catch (IOException e)
			{
			}
		}
	}

	/**
	 * The flag is cleared even when deleting the marker fails; in that case the next Load still
	 * finds the marker and restores the backups.
	 */
	private void CloseTransaction(FileMgrItf fileMgr)
	{
		if (mInTransaction)
		{
			DeleteFile(fileMgr, mUpdateInProgressFileName);
			mInTransaction = false;
		}
	}

}
