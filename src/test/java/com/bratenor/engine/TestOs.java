/*
 * Plays the OS for engine tests through Robolectric shadows. Each method first sets what
 * WifiManager reports (scan results, connection info, saved profiles) and then broadcasts the
 * matching intent through send. send returns only after the main looper and the engine's core pool
 * have handled the broadcast, so callers can assert straight away. Location fixes take a separate
 * path, handed out by idling the main looper.
 */
package com.bratenor.engine;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.bratenor.sdk.client.UiClientLink;
import com.bratenor.util.infra.PoolExecutor;

import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * The OS in a test: its Wi-Fi as the engine hears it, on and not connected at first (scans,
 * connects and disconnects are broadcast, and the engine's thread has handled each on return), and
 * its location fixes.
 */
public class TestOs
{
	private final Application m_app;
	/**
	 * Shadow of the app's WifiManager; it holds the scan results and connection info the engine
	 * reads.
	 */
	private final ShadowWifiManager m_wifi;

	public TestOs(Application app)
	{
		m_app = app;
		WifiManager wifiMgr = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		m_wifi = shadowOf(wifiMgr);
		wifiMgr.setWifiEnabled(true);
		// The starting connection info has supplicant state DISCONNECTED and no SSID or BSSID.
		setDisconnectedInfo();
	}

	/** A GPS fix, handed to the app's location listeners. */
	public static void locate(Application app, double latitude, double longitude)
	{
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The fix is stamped with the current time.
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		// Idling the main looper delivers the fix to listeners registered on it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The broadcast, handled by the engine's thread; what the engine sends the UI goes only then,
	 * so the main thread's work here is the engine process's alone.
	 */
	public void send(Intent intent) throws InterruptedException
	{
		// The latch holds the engine's messages to the UI until countDown, and finally releases it
		// even when the broadcast or drain throws.
		CountDownLatch hold = UiClientLink.hold();
		try
		{
			m_app.sendBroadcast(intent);
			// Idling runs the receivers, which hand work to the engine; draining ENGINE_CORE waits
			// for that work.
			shadowOf(Looper.getMainLooper()).idle();
			UiClientLink.drain(PoolExecutor.ENGINE_CORE);
		} finally
		{
			hold.countDown();
		}
	}

	public static ScanResult scan(String ssid, String bssid, int level, String caps)
	{
		ScanResult res = new ScanResult();
		// Public fields are set directly; the frequency and timestamp keep their defaults.
		res.SSID = ssid;
		res.BSSID = bssid;
		res.level = level;
		res.capabilities = caps;
		return res;
	}

	public void sendScan(ScanResult... results) throws InterruptedException
	{
		// Results are set before the broadcast, so the engine finds them when it handles the
		// intent.
		m_wifi.setScanResults(Arrays.asList(results));
		send(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
	}

	public void sendConnected(String ssid, String bssid) throws Exception
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID(ssid);
		shadowOf(info).setBSSID(bssid);
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		// Connection info is set before the broadcast, so reads of WifiManager agree with the
		// intent; the fixed address gives the link an IP.
		m_wifi.setConnectionInfo(info);
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The BSSID is also sent as an extra, alongside the connection info.
		intent.putExtra(WifiManager.EXTRA_BSSID, bssid);
		send(intent);
	}

	/** A saved Wi-Fi profile with a password (WPA-PSK). */
	public int saveProfile(String ssid)
	{
		WifiConfiguration config = new WifiConfiguration();
		// WifiConfiguration keeps an SSID inside double quotes.
		config.SSID = "\"" + ssid + "\"";
		config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		// This returns the network id addNetwork assigns, which removeNetwork later takes.
		return ((WifiManager) m_app.getSystemService(Context.WIFI_SERVICE)).addNetwork(config);
	}

	/** Wi-Fi on, not connected. */
	private void setDisconnectedInfo()
	{
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSupplicantState(SupplicantState.DISCONNECTED);
		m_wifi.setConnectionInfo(info);
	}

	public void sendDisconnected() throws InterruptedException
	{
		// The connection info is reset first, so the engine reading WifiManager sees no
		// connection.
		setDisconnectedInfo();
		Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		send(intent);
	}
}
