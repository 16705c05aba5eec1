package cache;

import android.util.Log;

import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.ext.util.base.BaseUtilExt;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.lang.util.WfHashMapIterator;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.util.infra.WeFiUtil;
import com.bratenor.util.lang.xcpt.WfException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class ApCache implements ApCacheItf {

	private Map<Bssid, ApCacheItem> mMap;
	private int mMaxItems;
	private String mCacheFileName;
	private ApCacheItemComparator mCompareTimestamp;
	private boolean mDirty;
	private long mLastSync;
	private static final String mModule = "ApCache";
	private static final String mCacheFile = "ap_cache.bin";
	private static final int mExpectedFileVersion = -178323453;
	
	private static final long mSyncThreshold =  60000l;
	
	public static ApCacheItf Create(String cacheDir, WfCacheConfigItf cfg) throws WfException
	{
		ApCache me = new ApCache();
		me.Construct(cacheDir, cfg);
		return me;
	};
	
	/**
	 * Order matters: Load() inserts through PutInMap, which trims via RemoveAgedItems, so
	 * mMaxItems, the comparator and the map must all exist before Load() runs.
	 */
	private void Construct(String cacheDir, WfCacheConfigItf cfg) throws WfException
	{
		WfLog.Info(mModule, "Constructing AP Cache");
		mMaxItems = ValidateCacheSize(cfg.GetMaxApCacheSize());

		mCompareTimestamp = new ApCacheItemComparator();
		mMap = BaseUtilExt.createMap(2 * mMaxItems);
		mCacheFileName = cacheDir + mCacheFile;
		Load();
		// Items just read from the file match what is on disk, so loading alone does not make the
		// cache dirty.
		mDirty = false;
		mLastSync = GmtTime();
		WfLog.Info(mModule, "AP Cache constructed");
	}
	
	private ApCache()
	{
	}

	
	@Override
	public synchronized void UpdateAp(AccessPointItf apItf, int hit_count) {
		if(null == apItf) return;
		Log.d("ApCache", "UpdateAp SSID = " + apItf.GetSsid() + " called by: " +
				WeFiUtil.getStackTraceStr(6, 0, Thread.currentThread().getStackTrace()));
		Bssid bssid = apItf.GetBssid();
		ApCacheItem item = mMap.get(bssid);
		// A new entry always marks the cache dirty. An existing one does so only when
		// FromAccessPoint reports a change.
		if(null == item) {
			item = ApCacheItem.Create();
			mDirty = true;
		}
		mDirty |= item.FromAccessPoint(apItf, hit_count, GmtTime());
		PutInMap(bssid, item);
	}

	@Override
	public boolean Remove(AccessPointItf apItf) {
		if(null == apItf) return false;
		return RemoveFromMap(apItf.GetBssid());
	}

	@Override
	public synchronized int GetHitCount(AccessPointItf apItf) {
		ApCacheItem item = mMap.get(apItf.GetBssid());
		return item == null ? 0 : item.GetHitCount();
	}

	@Override
	public boolean RestoreDetails(MutableAccessPointItf apItf) {
		boolean ok = true;
		if(null == apItf) return false;
		Bssid bssid = apItf.GetBssid();
		ApCacheItem item;
		synchronized (this) {
			item = mMap.get(bssid);
		}
		// Returns false only when no entry exists. A corrupted entry is dropped, and the call
		// still reports true.
		if(null==item) {
			ok = false;
		}
		else {
			try {
				FromCacheItemToAp(item, apItf);
			} catch (WfException e) {
				WfLog.Warn(mModule, "Data corrupted for AP and will be ignored: " + bssid.toString());
				WfLog.Warn(mModule, "       Error is: " + e.toString());
				Remove(apItf);
				ok = true;
			}
		}

		return ok;
	}

	/**
	 * Trimming runs before every insert, including updates of an existing key, so the map can
	 * reach mMaxItems and is cut back on the next put. The entry being updated may be evicted and
	 * then put back.
	 */
	private void PutInMap(Bssid bssid, ApCacheItem item)
	{
		RemoveAgedItems();
        Log.d("ApCache", "PutInMap bssid: " + bssid + " ApCacheItem: " + item.toString());
		synchronized (this) {
			mMap.put(bssid, item);
		}
	}

	private boolean RemoveFromMap(Bssid bssid)
	{
		synchronized (this) {
			return mMap.remove(bssid) != null;
		}
	}

	private void FromCacheItemToAp(ApCacheItem item, MutableAccessPointItf apItf)  throws WfException
	{
		item.ToAccessPoint(apItf, GmtTime());
	}

	@Override
	public void Sync(boolean force) throws WfException {
		synchronized (this) {
			long current = GmtTime();
			WfLog.Debug(mModule, "Sync local cache, force=" + force + "dirty=" + mDirty + ",since=" + (current-mLastSync) + ",threshold=" + mSyncThreshold);

			// Nothing is written while clean, even when forced. Otherwise a save needs force or at
			// least mSyncThreshold since the last successful sync.
			if(!mDirty) return;
			if(force || ((current-mLastSync)>=mSyncThreshold)) {
				Save();
				mDirty = false;
				// The time is taken after Save(), so the interval counts from the end of the
				// write.
				mLastSync = GmtTime();
			}
		}
	}

	private void Load() throws WfException
	{
		WfLog.Info(mModule, "AP Cache Start loading");
		FileMgrItf Mgr = CreateFileMgr();				// throwable
		WfBinFileReader Reader = null;
		try {
			Reader = WfBinFileReader.Create(Mgr);		// throwable
			Reader.Open(mCacheFileName);				// throwable
			ReadContents(Reader);
			WfLog.Info(mModule, "AP Cache loaded successfully");
		}
		catch (FileNotFoundException e) {
			WfLog.Noise(mModule, "AP Cache file does not exist (yet)");
		}
		catch (IOException e) {
			WfLog.Warn(mModule, "AP Cache loading failed: " + e.toString());
		}
		finally {
			CloseReadFile(Mgr, Reader);				// non-throwable
		}
	}

	private void ReadContents(WfBinFileReader Reader) throws IOException
	{
		WfLog.Noise(mModule, "Reading local cache");
		int fileVersion = Reader.ReadInt32();
		// On a version mismatch nothing is loaded and the cache starts empty.
		if(fileVersion != mExpectedFileVersion) {
			WfLog.Warn(mModule, "AP Cache file has an unexpected version. read operation aborted");
			Log.e("ApCache", "AP Cache file has an unexpected version. read operation aborted");
			return;
		}

		Log.d("ApCache", "File version is as expected. Expected " + mExpectedFileVersion + " and found " + fileVersion);

		int count = Reader.ReadInt32();
		WfLog.Noise(mModule, "Number of items in cache: " + count);
		// The count is capped at mMaxItems. A zero or negative count reads no items.
		count = count < mMaxItems ? count : mMaxItems;
		for(int i=0; i < count ; i++)
		{
			ApCacheItem it = ApCacheItem.Create();
			it.FromFile(Reader);
			WfLog.Noise(mModule, "Loaded local cache item: " + it.toString());
			PutInMap(it.GetBssid(), it);
		}
		WfLog.Noise(mModule, "Done loading local cache");
	}

	private void Save() throws WfException
	{
		WfLog.Debug(mModule, "Saving ApCache");
		RemoveAgedItems();
		FileMgrItf Mgr = CreateFileMgr();				// throwable
		WfBinFileWriter Writer = null;
		try {
			Writer = WfBinFileWriter.Create(Mgr);		// throwable
			Writer.Open(mCacheFileName);				// throwable
			SaveContents(Writer);						// throwable
		} catch (IOException e) {
			WfLog.Warn(mModule, "Failed to save AP Cache: " + e.toString());
			throw new WfException(e.toString()); // the cache stays dirty for the next sync
		}
		finally {
			CloseWriteFile(Mgr, Writer);				// non-throwable
		}
	}

	private void SaveContents(WfBinFileWriter Writer) throws IOException
	{
		int count = mMap.size();
		WfLog.Noise(mModule, "Saving local cache. Num items=" + count);

		Writer.WriteInt32(mExpectedFileVersion);
		// The count written here must equal the number of items the loop writes, so the map must
		// not change in between.
		Writer.WriteInt32(count);
		WfHashMapIterator<Bssid, ApCacheItem> it = CreateIterator();
		while(it.hasNext())
		{
			Map.Entry<Bssid, ApCacheItem> entry = it.next();
			ApCacheItem item = entry.getValue();
			item.ToFile(Writer);
			if(WfLog.mLevel>=5) {
				WfLog.Noise(mModule, "Saved to local cache: " + item.toString());
			}
		}

		if(WfLog.mLevel>=5) {
			WfLog.Noise(mModule, "Done saving local cache");
		}
	}

	private void RemoveAgedItems()
	{
		synchronized (this) {
			int size = mMap.size();
			// With 1000 items, removeFrom is 750 and indices 999 down to 750 are dropped, 250
			// items in all. Whichever items the comparator sorts last are the ones evicted.
			if(size >= mMaxItems) {
				WfLog.Debug(mModule, "AP Cache size is bigger than threashold. removing aged items. cache size: " + size);
				ArrayList<ApCacheItem> lst = PutAllItemsInList();
				Collections.sort(lst, mCompareTimestamp);				// sort by timestamp
				// remove the last 25% of the sorted items
				int numItems = lst.size();
				int removeFrom = (int) (numItems * 0.75);
				for(int i=numItems-1; i>=removeFrom; i--) {
					Bssid bssid = lst.get(i).GetBssid();
					mMap.remove(bssid);
				}
			}

		}

	}

	private ArrayList<ApCacheItem> PutAllItemsInList()
	{
		synchronized (this) {
			ArrayList<ApCacheItem> lst = CreateItemList(mMap.size());
			WfHashMapIterator<Bssid, ApCacheItem> it = CreateIterator();
			while(it.hasNext()) {
				Map.Entry<Bssid, ApCacheItem> entry = it.next();
				lst.add(entry.getValue());
			}
			return lst;
		}
	}

	private WfHashMapIterator<Bssid, ApCacheItem> CreateIterator()
	{
		return new WfHashMapIterator<Bssid, ApCacheItem>(mMap);
	}

	private static ArrayList<ApCacheItem> CreateItemList(int size)
	{
		return new ArrayList<ApCacheItem>(size);
	}

	private FileMgrItf CreateFileMgr() throws WfException
	{
		FileMgrItf mgr = FileGlobals.GetFactory().CreateFileMgr();
		try {
			mgr.Open();
		} catch (IOException e) {
			ReleaseFileMgr(mgr);
			// Wrapping the error lets Load and Save report only WfException to their callers.
			throw new WfException(e.toString());
		}
		return mgr;
	}

	private static void ReleaseFileMgr(FileMgrItf mgr) throws WfException
	{
		if(null!=mgr) {
			FileGlobals.GetFactory().ReleaseFileMgr(mgr);
		}
	}

	/**
	 * Close errors are swallowed so the finally blocks in Load and Save never throw.
	 */
	private static void CloseReadFile(FileMgrItf Mgr, WfBinFileReader Reader)
	{
		if(null!=Reader)
		{
			try {
				Reader.Close();
			} catch (IOException e) {
			}
		}

		if(null!=Mgr) {
			Mgr.Close();
			try {
				ReleaseFileMgr(Mgr);
			} catch (WfException e) {
			}
		}
	}

	private static void CloseWriteFile(FileMgrItf Mgr, WfBinFileWriter Writer)
	{
		if(null!=Writer) {
			try {
				Writer.Close();
			} catch (IOException e) {
			}
		}
		if(null!=Mgr) {
			Mgr.Close();
			try {
				ReleaseFileMgr(Mgr);
			} catch (WfException e) {
			}
		}
	}

	private static long GmtTime()
	{
		return TimeGlobals.GetFactory().GmtTime();
	}

	private static int ValidateCacheSize(int sz)
	{
		// Zero or negative sizes fall back to 1000 items.
		if(sz<=0) sz = 1000;
		return sz;
	}
}
