/*
 * Exercises ApCache through its files. Each test writes into a temporary folder, and a second
 * cache created on the same folder shows what was persisted. Sync(true) is what puts ap_cache.bin
 * on disk, and writeFile builds such a file by hand to test which files a new cache refuses or
 * reads only in part.
 */
package cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratenor.core.impl.AccessPoint;
import com.bratenor.file.FileGlobals;
import com.bratenor.file.FileMgrItf;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.hes.TCategory;
import com.bratenor.util.types.Ssid;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ApCacheTest
{
	@Rule
	public TemporaryFolder m_folder = new TemporaryFolder();

	private String dir()
	{
		return m_folder.getRoot().getPath() + File.separator;
	}

	private static AccessPoint ap(int i)
	{
		return new AccessPoint(Bssid.FromString(String.format("00:11:22:33:44:%02x", i)), new Ssid("net" + i));
	}

	/**
	 * Probes with only the BSSID; RestoreDetails returns whether the cache knows it and, as the
	 * first test shows, fills in the stored SSID and flags.
	 */
	private static boolean known(ApCacheItf cache, int i)
	{
		return cache.RestoreDetails(new AccessPoint(ap(i).GetBssid(), null));
	}

	@Test
	public void accessPointsAreSavedAndReadBackByANewCache() throws Exception
	{
		ApCacheItf cache = ApCache.Create(dir(), () -> 0);
		for (int i = 1; i <= 3; i++)
		{
			AccessPoint ap = ap(i);
			ap.SetCaptive(i == 2);
			ap.SetCategory(TCategory.CTG_PUBLIC);
			ap.SetAffinity(TAffinity.APA_WORKPLACE);
			cache.UpdateAp(ap, i);
		}
		// Must happen before the second cache reads the folder, because the reread depends on the
		// file this sync writes.
		cache.Sync(true);
		assertTrue(new File(dir(), "ap_cache.bin").exists());

		ApCacheItf reread = ApCache.Create(dir(), () -> 0);
		AccessPoint restored = new AccessPoint(ap(2).GetBssid(), null);
		assertTrue(reread.RestoreDetails(restored));
		assertEquals("net2", restored.GetSsid().toString());
		assertTrue(restored.IsCaptive());
		assertEquals(TCategory.CTG_PUBLIC, restored.GetCategory());
		assertEquals(TAffinity.APA_WORKPLACE, restored.GetAffinity());
		assertFalse(known(reread, 9));
	}

	@Test
	public void aFullCacheDropsItsOldestQuarter() throws Exception
	{
		// With the supplier giving 8, the ninth insert finds the cache full and removes the two
		// oldest entries, a quarter of 8.
		ApCacheItf cache = ApCache.Create(dir(), () -> 8);
		for (int i = 1; i <= 9; i++)
		{
			cache.UpdateAp(ap(i), 1);
			// Keeps insert times apart so which entries are oldest is fixed.
			Thread.sleep(3);
		}
		assertFalse(known(cache, 1));
		assertFalse(known(cache, 2));
		for (int i = 3; i <= 9; i++)
		{
			assertTrue("ap " + i, known(cache, i));
		}
		// Shows that the eviction also holds in the saved file, not only in memory.
		cache.Sync(true);
		ApCacheItf reread = ApCache.Create(dir(), () -> 8);
		assertFalse(known(reread, 2));
		assertTrue(known(reread, 3));
		assertTrue(known(reread, 9));
	}

	@Test
	public void aCacheFileOfAnotherVersionOrCutShortOrCorruptIsNotTrusted() throws Exception
	{
		writeFile(1, 1, 1);
		assertFalse("old version ignored", known(ApCache.Create(dir(), () -> 0), 1));

		// The count says two items but the file holds one; the item read before the end is kept.
		writeFile(-178323453, 2, 1);
		ApCacheItf cutShort = ApCache.Create(dir(), () -> 0);
		assertTrue("items before the break kept", known(cutShort, 1));

		writeFile(-178323453, 1, 99);
		ApCacheItf corrupt = ApCache.Create(dir(), () -> 0);
		assertTrue(known(corrupt, 1));
		assertFalse("corrupt entry dropped", known(corrupt, 1));
	}

	/** A cache file of the given version and count, holding one item of the given category. */
	private void writeFile(int version, int count, int category) throws Exception
	{
		FileMgrItf mgr = FileGlobals.GetFactory().CreateFileMgr();
		mgr.Open();
		WfBinFileWriter w = WfBinFileWriter.Create(mgr);
		w.Open(dir() + "ap_cache.bin");
		// Writes the layout a new cache reads: version, item count, then each item's fields in
		// this order. Exactly one item is written whatever count says, which is how the cut-short
		// file is made.
		w.WriteInt32(version);
		w.WriteInt32(count);
		w.WriteString(ap(1).GetBssid().toString());
		w.WriteString("net1");
		w.WriteBoolean(false);
		w.WriteInt32(category);
		w.WriteInt32(0);
		w.WriteInt32(1);
		w.WriteInt64(1000L);
		w.Close();
		// Each file manager taken from the factory is released after use.
		FileGlobals.GetFactory().ReleaseFileMgr(mgr);
	}
}
