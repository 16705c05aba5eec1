/*
 * Keeps one access point's cached details in a flat form that can be written to a file.
 * FromAccessPoint copies them in from a live access point. ToFile and FromFile move them to and
 * from the binary cache file in one fixed field order. ToAccessPoint checks them and writes them
 * back into a mutable access point. Category and affinity are kept as enum ordinals, so values
 * read from the file are range-checked against the current enums before use.
 */
package cache;

import com.bratenor.core.MutableAccessPointItf;
import com.bratenor.file.WfBinFileReader;
import com.bratenor.file.WfBinFileWriter;
import com.bratenor.types.Bssid;
import com.bratenor.types.TAffinity;
import com.bratenor.types.core.AccessPointItf;
import com.bratenor.types.hes.TCategory;
import com.bratenor.util.lang.xcpt.WfException;
import com.bratenor.util.types.Ssid;

import java.io.IOException;

/**
 * One access point's cached details. In ap_cache.bin an item is: string BSSID, string SSID
 * (null when unknown), boolean captive, int32 category, int32 affinity (enum ordinals), int32
 * hit count, int64 GMT time of the last update.
 */
public class ApCacheItem
{
	private Bssid m_bssid;
	private String m_ssid;
	private boolean m_captive;
	/**
	 * An ordinal of TCategory; FromFile stores whatever the file holds, and only ToAccessPoint
	 * checks it.
	 */
	private int m_category;
	private int m_affinity;
	private int m_hitCount;
	/**
	 * The GMT time of the last FromAccessPoint call; it is left out of the change test, so a
	 * refresh that alters nothing else reports no change.
	 */
	private long m_timestamp;

	public static ApCacheItem Create()
	{
		return new ApCacheItem();
	}

	/** Takes the access point's details; true when they differ from those kept. */
	public boolean FromAccessPoint(AccessPointItf ap, int hitCount, long gmtNow)
	{
		String ssid = ap.GetSsid() == null ? null : ap.GetSsid().toString();
		int category = ap.GetCategory().ordinal();
		int affinity = ap.GetAffinity().ordinal();
		// The SSID is compared with nulls in mind: a null against a kept null counts as equal, and
		// a null against a kept string counts as a change.
		boolean changed = !ap.GetBssid().equals(m_bssid) || (ssid == null ? m_ssid != null : !ssid.equals(m_ssid))
				|| ap.IsCaptive() != m_captive || category != m_category || affinity != m_affinity || hitCount != m_hitCount;
		m_bssid = ap.GetBssid();
		m_ssid = ssid;
		m_captive = ap.IsCaptive();
		m_category = category;
		m_affinity = affinity;
		m_hitCount = hitCount;
		m_timestamp = gmtNow;
		return changed;
	}

	/** WfException when the item holds values no access point can have (a corrupt entry). */
	public void ToAccessPoint(MutableAccessPointItf ap, long gmtNow) throws WfException
	{
		// A timestamp later than gmtNow also counts as corrupt; for example, a stored time of 2000
		// against a now of 1500 throws.
		if (m_category < 0 || m_category >= TCategory.values().length || m_affinity < 0
				|| m_affinity >= TAffinity.values().length || m_timestamp > gmtNow)
		{
			throw new WfException("Corrupt AP cache item: " + this);
		}
		// An unknown SSID leaves the access point's own SSID in place rather than clearing it.
		if (m_ssid != null)
		{
			ap.SetSsid(new Ssid(m_ssid));
		}
		ap.SetCaptive(m_captive);
		ap.SetCategory(TCategory.values()[m_category]);
		ap.SetAffinity(TAffinity.values()[m_affinity]);
	}

	public void FromFile(WfBinFileReader reader) throws IOException
	{
		String bssid = reader.ReadString();
		m_bssid = Bssid.FromString(bssid);
		// A BSSID that does not parse would leave the item without its key, so reading stops here
		// with an IOException.
		if (m_bssid == null)
		{
			throw new IOException("Corrupt BSSID in AP cache: " + bssid);
		}
		m_ssid = reader.ReadString();
		m_captive = reader.ReadBoolean();
		m_category = reader.ReadInt32();
		m_affinity = reader.ReadInt32();
		m_hitCount = reader.ReadInt32();
		m_timestamp = reader.ReadInt64();
	}

	public void ToFile(WfBinFileWriter writer) throws IOException
	{
		// The write order must match the read order in FromFile exactly.
		writer.WriteString(m_bssid.toString());
		writer.WriteString(m_ssid);
		writer.WriteBoolean(m_captive);
		writer.WriteInt32(m_category);
		writer.WriteInt32(m_affinity);
		writer.WriteInt32(m_hitCount);
		writer.WriteInt64(m_timestamp);
	}

	public Bssid GetBssid()
	{
		return m_bssid;
	}

	public int GetHitCount()
	{
		return m_hitCount;
	}

	public long GetTimestamp()
	{
		return m_timestamp;
	}

	@Override
	public String toString()
	{
		return "ApCacheItem{" + m_bssid + ", ssid=" + m_ssid + ", captive=" + m_captive + ", cat=" + m_category + ", aff="
				+ m_affinity + ", hits=" + m_hitCount + ", time=" + m_timestamp + "}";
	}
}
