package uxt;

import com.bratenor.behave.TCallState;
import com.bratenor.logger.WfLog;
import com.bratenor.time.TimeGlobals;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TConnType;
import com.bratenor.types.sys.TScreenLock;
import com.bratenor.types.sys.TScreenState;
import com.bratenor.types.uxt.TAppRecordReason;
import com.bratenor.types.uxt.TUxtConnType;
import com.bratenor.util.infra.PoolExecutor;
import com.bratenor.util.infra.WeFiRunnable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import srvr.WfServerTalker;

/**
 * The UXT pixels of the device's way: a location in another grid square exits the current pixel
 * and enters that square's, and the Wi-Fi network connected and disconnected goes into the
 * current pixel. A UXT file holds the records of the pixels visited since the last file (the
 * current square goes on in a fresh pixel); each file is posted to the server and then told to
 * the observer.
 */
public class WfUxtMgr
{
	private static final String module = "UXT";
	/** The side of a pixel's grid square, in degrees. */
	private static final double PIXEL_DEGREES = 0.001;

	private final File m_dir;
	private final WfUxtUploaderObserver m_observer;
	private final List<WfUxtPixel> m_visited = new ArrayList<>();
	private WfUxtPixel m_pixel;
	private WfUxtLayerTwo m_wifi;
	private boolean m_screenOn;

	/** Keeps the UXT files in dir. */
	public WfUxtMgr(File dir, WfUxtUploaderObserver observer)
	{
		m_dir = dir;
		m_dir.mkdirs();
		m_observer = observer;
	}

	private static long Now()
	{
		return TimeGlobals.GetFactory().GmtTime();
	}

	public synchronized void OnLocation(double latitude, double longitude, boolean screenOn)
	{
		int latIndex = (int) Math.floor(latitude / PIXEL_DEGREES);
		int lonIndex = (int) Math.floor(longitude / PIXEL_DEGREES);
		long now = Now();
		m_screenOn = screenOn;
		if (m_pixel == null || m_pixel.GetLatIndex() != latIndex || m_pixel.GetLonIndex() != lonIndex)
		{
			Exit(now);
			Enter(latIndex, lonIndex, now);
		}
		m_pixel.OnLocationReportReceived(now, latitude, longitude, 0, false, 0, false, 0, false, 0, false, 0);
	}

	public synchronized void OnWifiConnected(Bssid bssid)
	{
		m_wifi = new WfUxtLayerTwo();
		m_wifi.mNetId = WfUxtNetId.Create();
		m_wifi.mNetId.mNetId0 = (byte) TUxtConnType.UCT_WIFI.FromEnumToInt();
		m_wifi.mNetId.mNetId3 = WfUxtWifi.GetCnr(bssid);
		m_wifi.mConnType = TConnType.CNT_WIFI;
		if (m_pixel != null)
		{
			m_pixel.OnNetworkConnected(Now(), m_wifi, 0, false, null, 0, null, TAppRecordReason.ARR_NETWORK_CONNECTED, false);
		}
	}

	public synchronized void OnWifiDisconnected()
	{
		if (m_pixel != null && m_wifi != null)
		{
			m_pixel.OnNetworkDisconnected(Now(), m_wifi, 0, null, 0, null, TAppRecordReason.ARR_NETWORK_DISCONNECTED);
		}
		m_wifi = null;
	}

	/** Writes the pixels visited since the last file; the file's name, null without a pixel. */
	public synchronized String CreateFile() throws IOException
	{
		if (m_pixel == null)
		{
			return null;
		}
		long now = Now();
		WfUxtPixel current = m_pixel;
		Exit(now);
		Enter(current.GetLatIndex(), current.GetLonIndex(), now);
		File file = new File(m_dir, "uxt_" + now + ".bin");
		byte[] record = new byte[1024];
		try (FileOutputStream out = new FileOutputStream(file))
		{
			for (WfUxtPixel pixel : m_visited)
			{
				out.write(record, 0, pixel.SerializeNonDynamicData(record, 0, record.length));
			}
		}
		m_visited.clear();
		return file.getName();
	}

	/**
	 * Posts each UXT file to the server, on the server talker's pool (after the talks asked
	 * before); one that got there is deleted and told to the observer.
	 */
	public void UploadAll()
	{
		new WeFiRunnable(PoolExecutor.LOW_PRIORITY, "UxtUpload")
		{
			@Override
			public void onRun()
			{
				for (File file : m_dir.listFiles())
				{
					try
					{
						WfServerTalker.Post("/uxt?name=" + file.getName(), Files.readAllBytes(file.toPath()));
						file.delete();
						m_observer.UxtUploader_OnFileUploaded(file.getName());
					} catch (IOException e)
					{
						WfLog.Warn(module, file.getName() + " not uploaded: " + e);
					}
				}
			}
		}.submitOnThreadPool();
	}

	private void Enter(int latIndex, int lonIndex, long now)
	{
		m_pixel = WfUxtPixel.Create(latIndex, lonIndex, (byte) 0);
		m_pixel.OnEntry(now, m_screenOn ? TScreenState.SST_SCREEN_ON : TScreenState.SST_SCREEN_OFF, TScreenLock.SLK_SCREEN_UNLOCKED, false, 0,
				TCallState.CST_IDLE, 0, null, false, 0, null);
		if (m_wifi != null)
		{
			m_pixel.OnNetworkConnected(now, m_wifi, 0, false, null, 0, null, TAppRecordReason.ARR_PIXEL_ENTRY, false);
		}
	}

	private void Exit(long now)
	{
		if (m_pixel != null)
		{
			m_pixel.OnExit(now, false, 0, null, false, 0, null);
			m_visited.add(m_pixel);
		}
	}
}
