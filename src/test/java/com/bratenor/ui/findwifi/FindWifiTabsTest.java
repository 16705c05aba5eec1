/*
 * Checks the find-Wi-Fi list, scan and map tabs against data fed to them as the UI's init would
 * set it up. setUp installs the init listener reflectively and starts the GUI app, and each test
 * shows one tab in a new host activity. The tests then feed the tab a location, a search answer
 * delivered through the client's callback binder or WeFiFindWifiMgr, or an engine scan. Access
 * points and scan states are built from hand-written Parcels, so the values must be written in
 * exactly the order the CREATOR reads them.
 */
package com.bratenor.ui.findwifi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Binder;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bratenor.engine.TestOs;
import com.bratenor.infra.IAnalyticsTracker;
import com.bratenor.sdk.client.SdkProtocol;
import com.bratenor.sdk.common.*;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.common.GuiPrefs;
import com.bratenor.ui.common.IGuiInitListener;
import com.bratenor.ui.common.IGuiPrefs;
import com.bratenor.ui.settings.TestGuiApp;
import com.wefiuilibs.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The find-Wi-Fi tabs as the UI process's init sets them up (WeFiGuiInitListener, WeFiFindWifiRes),
 * fed through WeFiFindWifiMgr: location from the detector, search answers, the engine's scan.
 */
@RunWith(RobolectricTestRunner.class)
public class FindWifiTabsTest
{
	private Application m_app;

	@Before
	public void setUp() throws Exception
	{
		m_app = RuntimeEnvironment.getApplication();
		shadowOf(m_app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// The listener is constructed through its non-public (Context, IAnalyticsTracker)
		// constructor with a null tracker. It is installed before TestGuiApp.start, so start uses
		// it.
		Constructor<?> listener = Class.forName("com.bratenor.wefi.WeFiGuiInitListener").getDeclaredConstructor(Context.class, IAnalyticsTracker.class);
		listener.setAccessible(true);
		GuiSingleWefiApp.setGuiInitListener((IGuiInitListener) listener.newInstance(m_app, null));
		TestGuiApp.start(m_app);
	}

	@After
	public void tearDown()
	{
		// Removes the listener so that later tests in this JVM do not inherit it.
		GuiSingleWefiApp.setGuiInitListener(null);
	}

	private <F extends Fragment> F show(F tab)
	{
		// Each tab gets a new activity, and commitNow creates the tab's view before show returns.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		return tab;
	}

	private static WeANDSFSearchResponse spot(String ssid, double latitude, double longitude)
	{
		WeANDSFSearchResponse spot = new WeANDSFSearchResponse();
		spot.setSSID(ssid);
		WeANDSFVenue venue = new WeANDSFVenue();
		venue.setLatitude(latitude);
		venue.setLongitude(longitude);
		spot.setVenue(venue);
		return spot;
	}

	/** A scanned access point as the engine sends it. */
	private static WeFiAPInfo ap(String ssid, int bssid, boolean connected)
	{
		// Written in WeFiAPInfo.CREATOR's read order. bssid fills the last byte of the six-byte
		// address and the long, so distinct bssid values give distinct access points. The parcel
		// is rewound with setDataPosition(0) before reading and recycled afterwards.
		Parcel p = Parcel.obtain();
		p.writeString(ssid);
		p.writeByteArray(new byte[] {0, 1, 2, 3, 4, (byte) bssid});
		p.writeString("WPA2");
		p.writeString(null);
		p.writeLong(bssid);
		p.writeDouble(0);
		p.writeInt(60);
		p.writeInt(connected ? 1 : 0);
		for (int i : new int[] {0, 0, -1, -1, -1, -1, -1})
		{
			p.writeInt(i);
		}
		p.setDataPosition(0);
		WeFiAPInfo ap = WeFiAPInfo.CREATOR.createFromParcel(p);
		p.recycle();
		return ap;
	}

	/** The engine's state with these access points in its scan. */
	private static WeFiExtendedState scan(WeFiAPInfo... visible)
	{
		// Builds the state in the same way: values before and after the typed array of access
		// points, all in the order WeFiExtendedState.CREATOR reads them.
		Parcel p = Parcel.obtain();
		for (int i : new int[] {-1, 1, 1, -1, -1, -1, 0, 0, 0})
		{
			p.writeInt(i);
		}
		p.writeTypedArray(visible, 0);
		for (int i : new int[] {0, 0, 0, 0})
		{
			p.writeInt(i);
		}
		p.writeLong(0);
		p.writeString(null);
		p.writeString(null);
		p.writeLong(0);
		p.writeString(null);
		p.setDataPosition(0);
		WeFiExtendedState state = WeFiExtendedState.CREATOR.createFromParcel(p);
		p.recycle();
		return state;
	}

	private static String text(View row, int id)
	{
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void hotspotsListShowsTheSearchAnswerNearestFirstWithDistancesInTheUsersUnits() throws Exception
	{
		// US units make distances display in miles.
		GuiPrefs.getInstance().setDistanceUnits(IGuiPrefs.DistanceUnits.US);
		WeFiFindWifiListFragment tab = show(new WeFiFindWifiListFragment());
		TestOs.locate(m_app, 32.0, 34.0);
		// The search answer as the engine sends it to the UI's client.
		Field binder = Class.forName("com.bratenor.sdk.client.WeFiBaseClient").getDeclaredField("m_callbackBinder");
		binder.setAccessible(true);
		Parcel answer = Parcel.obtain();
		// "Far" is written before "Near", so finding "Near" in row 0 shows the list orders results
		// by distance from the location set above.
		SdkProtocol.write(answer, new ArrayList<>(Arrays.asList(spot("Far", 32.0, 34.02), spot("Near", 32.001, 34.0))), true);
		answer.setDataPosition(0);
		((Binder) binder.get(GuiSingleWefiApp.getInstance().getFindWiFiClient())).transact(SdkProtocol.ON_SEARCH_RESPONSE, answer, null, 0);
		ListView list = (ListView) tab.getView().findViewById(R.id.searchResultsListView);
		assertEquals(2, list.getAdapter().getCount());
		View near = list.getAdapter().getView(0, null, list);
		assertEquals("Near", text(near, R.id.networkNameTextView));
		// From (32.0, 34.0): 0.001° of latitude is about 0.111 km, or 0.07 mi. 0.02° of longitude
		// at 32° latitude is about 1.89 km, or 1.17 mi.
		assertEquals("0.07 mi", text(near, R.id.networkDistanceTextView));
		assertEquals("1.17 mi", text(list.getAdapter().getView(1, null, list), R.id.networkDistanceTextView));

		// A request error leaves the two rows as they are. An empty answer clears the list and
		// shows the empty view's text.
		WeFiFindWifiMgr.getInstance().notifyRequestError(WeFiRequests.SEARCH_NETWORKS_IN_VICINITY, WeANDSFResults.GENERAL_ERROR);
		assertEquals(2, list.getAdapter().getCount());
		WeFiFindWifiMgr.getInstance().notifySearchResponse(new ArrayList<WeANDSFSearchResponse>());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, list.getEmptyView().getVisibility());
		assertEquals("No hotspots around you", ((TextView) list.getEmptyView()).getText().toString());
	}

	@Test
	public void scanListShowsOneRowPerSsidWithTheConnectedOneMarked()
	{
		WeFiScanListFragment tab = show(new WeFiScanListFragment());
		// Four access points, with "Cafe" twice under bssids 2 and 3, must give three rows, one
		// per SSID.
		tab.updateWifiMapByScan(scan(ap("Home", 1, true), ap("Cafe", 2, false), ap("Cafe", 3, false), ap("Shop", 4, false)));
		ListView list = (ListView) tab.getView().findViewById(R.id.searchResultsListView);
		Map<String, String> buttons = new HashMap<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
		{
			View row = list.getAdapter().getView(i, null, list);
			// Maps each SSID to its button text, adding " (off)" when the button is disabled.
			buttons.put(text(row, R.id.networkNameTextView), text(row, R.id.btnConnect) + (row.findViewById(R.id.btnConnect).isEnabled() ? "" : " (off)"));
		}
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Connected (off)", buttons.get("Home"));
		assertEquals("Connect", buttons.get("Cafe"));
		assertEquals("Connect", buttons.get("Shop"));
	}

	@Test
	public void mapPlacesHotspotsInTheirDirectionAndScanOnlyAccessPointsAroundTheLocation()
	{
		// The location is set before the map tab is shown.
		TestOs.locate(m_app, 32.0, 34.0);
		WeFiFindWifiMapFragment tab = show(new WeFiFindWifiMapFragment());
		WeFiFindWifiMgr.getInstance().notifySearchResponse(Arrays.asList(spot("North", 32.01, 34.0), spot("East", 32.0, 34.01)));
		tab.updateWifiMapByScan(scan(ap("North", 1, false), ap("Lobby", 2, true), ap("Guest", 3, false)));
		ViewGroup map = (ViewGroup) tab.getView();
		// Measuring and laying out at 480×800 gives every marker a position. Each marker's centre
		// is its left or top edge plus half its width or height.
		map.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		map.layout(0, 0, 480, 800);
		// Keyed by label, so markers with the same text collapse into one entry. Five labels are
		// expected.
		Map<String, int[]> at = new HashMap<>();
		for (int i = 0; i < map.getChildCount(); i++)
		{
			View marker = map.getChildAt(i);
			at.put(((TextView) marker).getText().toString(), new int[] {marker.getLeft() + marker.getWidth() / 2, marker.getTop() + marker.getHeight() / 2});
		}
		assertEquals(5, at.size());
		int[] me = at.get("You are here");
		// The user's marker sits at the centre (240, 400), within 1 px.
		assertEquals(240, me[0], 1);
		assertEquals(400, me[1], 1);
		// "North" has the user's x and lies more than 100 px above; "East" has the user's y and
		// lies more than 100 px to the right.
		assertEquals(me[0], at.get("North")[0], 1);
		assertTrue(at.get("North")[1] < me[1] - 100);
		assertTrue(at.get("East")[0] > me[0] + 100);
		assertEquals(me[1], at.get("East")[1], 1);
		for (String scanOnly : new String[] {"Lobby", "Guest"})
		{
			double fromMe = Math.hypot(at.get(scanOnly)[0] - me[0], at.get(scanOnly)[1] - me[1]);
			// Access points seen only in the scan have no venue. Each must sit near the user: off
			// the user's exact point, and closer than half the user-to-"North" distance.
			assertTrue(scanOnly + " " + fromMe, fromMe > 0 && fromMe < (me[1] - at.get("North")[1]) / 2);
		}
		// The two scan-only markers must not share a position.
		assertFalse(Arrays.equals(at.get("Lobby"), at.get("Guest")));
	}
}
