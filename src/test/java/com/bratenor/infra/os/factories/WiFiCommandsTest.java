/*
 * Drives WiFiCommands from OsObjects.factory() against a shadow WifiManager. It checks radio
 * on/off and state, refusal of a quick second scan, the connected SSID and BSSID, and picking the
 * strongest beacon of the connected SSID. It also checks adding, disabling and removing profiles,
 * with profile changes reported off the test thread to the OsRequestLstnr set on the commands.
 * setUp grants location and phone-state permissions, initialises SingleWeFiApp with an anonymous
 * instance, and keeps the shadow for feeding scan results and connection info.
 */
package com.bratenor.infra.os.factories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.bratenor.engine.ProfilesTracker;
import com.bratenor.infra.SingleWeFiApp;
import com.bratenor.infra.wifi.WiFiState;
import com.bratenor.sdk.common.WeFiApProfile;
import com.bratenor.types.Bssid;
import com.bratenor.types.hes.TEncMode;
import com.bratenor.util.types.Ssid;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.ShadowWifiManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WiFiCommandsTest
{
	private ShadowWifiManager m_wifi;

	@Before
	public void setUp()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
		SingleWeFiApp.init(app, new SingleWeFiApp() { protected void onInit() {} public com.bratenor.infra.WeFiCmds cmds() { return null; } });
		m_wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
	}

	/**
	 * level is signal strength in dBm, so -40 is stronger than -80.
	 */
	private static ScanResult scan(String ssid, String bssid, int level)
	{
		ScanResult res = new ScanResult();
		res.SSID = ssid;
		res.BSSID = bssid;
		res.level = level;
		return res;
	}

	private static WifiConfiguration profile(List<WifiConfiguration> profiles, String ssid)
	{
		for (WifiConfiguration config : profiles)
		{
			// Configured SSIDs are stored in double quotes, so the lookup quotes the plain name;
			// null means no such profile.
			if (config.SSID.equals("\"" + ssid + "\""))
			{
				return config;
			}
		}
		return null;
	}

	@Test
	public void radioScansConnectionAndProfiles() throws Exception
	{
		WiFiCommands cmds = OsObjects.factory().wifiCmds();

		assertTrue(cmds.setWiFiEnabled(false));
		assertFalse(cmds.isOn());
		assertEquals(WiFiState.DISABLED, cmds.getWiFiState());
		// A scan is refused while the radio is off.
		assertFalse(cmds.scan());
		assertTrue(cmds.setWiFiEnabled(true));
		assertTrue(cmds.isOn());

		// Home is heard from two BSSIDs, at -80 and -40.
		m_wifi.setScanResults(Arrays.asList(scan("Home", "aa:bb:cc:dd:ee:01", -80), scan("Home", "aa:bb:cc:dd:ee:02", -40),
				scan("Cafe", "aa:bb:cc:dd:ee:03", -60)));
		assertTrue(cmds.scan());
		assertFalse("a second scan within 5 s is refused", cmds.scan());
		// Every result is kept, including both Home beacons.
		assertEquals(3, cmds.getScanResults().size());

		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("Home");
		shadowOf(info).setBSSID("aa:bb:cc:dd:ee:02");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(info).setInetAddress(InetAddress.getByName("192.168.1.20"));
		m_wifi.setConnectionInfo(info);
		assertEquals(new Ssid("Home"), cmds.getConnectedSSID());
		assertEquals(Bssid.FromString("aa:bb:cc:dd:ee:02"), cmds.getConnectedBSSID());
		assertTrue(cmds.isConnected());
		// Of the two Home beacons, -40 beats -80, so ...:02 is chosen.
		assertEquals("the strongest beacon of the connected SSID", "aa:bb:cc:dd:ee:02", cmds.resolveCurrentSpotByList().BSSID);

		final List<WeFiApProfile> changes = new ArrayList<>();
		// Changes arrive on another thread, so the list is locked both here and in waitFor, which
		// polls it.
		cmds.setOsRequestLstnr(new OsRequestLstnr()
		{
			@Override
			public void onWiFiProfilesChanged(WeFiApProfile[] profiles)
			{
				synchronized (changes)
				{
					changes.addAll(Arrays.asList(profiles));
				}
			}

			@Override
			public boolean didProfilesChanged()
			{
				return false;
			}

			@Override
			public void profilesReadDone()
			{
			}
		});
		assertTrue(cmds.getConfiguredNets().isEmpty());
		assertTrue(cmds.connect(new Ssid("Home"), TEncMode.ENC_WPA_PSK, "secret", null));
		assertTrue(cmds.connect(new Ssid("Cafe"), TEncMode.ENC_NONE, null, null));
		List<WifiConfiguration> profiles = cmds.getConfiguredNets();
		assertEquals(2, profiles.size());
		WifiConfiguration home = profile(profiles, "Home");
		WifiConfiguration cafe = profile(profiles, "Cafe");
		assertEquals(TEncMode.ENC_WPA_PSK, cmds.getWifiConfigurationEncMode(home));
		// A WPA-PSK password is stored quoted in preSharedKey.
		assertEquals("\"secret\"", home.preSharedKey);
		assertEquals(TEncMode.ENC_NONE, cmds.getWifiConfigurationEncMode(cafe));
		// connect leaves the new open profile enabled.
		assertTrue(m_wifi.isNetworkEnabled(cafe.networkId));

		// Only Cafe is disabled; Home stays enabled, and an SSID with no profile returns false.
		assertTrue(cmds.disableNetBySsid(new Ssid("Cafe")));
		assertFalse(m_wifi.isNetworkEnabled(cafe.networkId));
		assertTrue(m_wifi.isNetworkEnabled(home.networkId));
		assertFalse(cmds.disableNetBySsid(new Ssid("Airport")));

		// The argument is a semicolon-separated list; the entry "Caf" removes Cafe, so an entry
		// need not equal the whole SSID, and the count of removed profiles is 1.
		assertEquals(1, cmds.removeProhibitedProfiles("Caf;Lobby"));
		assertNull(profile(cmds.getConfiguredNets(), "Cafe"));
		// Three changes are expected: the two additions in connect order, then Cafe's removal,
		// marked as done by the engine.
		waitFor(changes, 3);
		assertEquals("Home", changes.get(0).getSsid());
		assertEquals(ProfilesTracker.ADDED, changes.get(0).getChange());
		assertEquals(ProfilesTracker.REMOVED, changes.get(2).getChange());
		assertEquals("Cafe", changes.get(2).getSsid());
		assertEquals(ProfilesTracker.BY_ENGINE, changes.get(2).getRemovedBy());
	}

	private static void waitFor(List<WeFiApProfile> changes, int count) throws InterruptedException
	{
		// Polls for up to 100 × 50 ms = 5 s; the final assert reports the count actually reached.
		for (int i = 0; i < 100; ++i)
		{
			synchronized (changes)
			{
				if (changes.size() >= count)
				{
					return;
				}
			}
			Thread.sleep(50);
		}
		assertEquals(count, changes.size());
	}
}
