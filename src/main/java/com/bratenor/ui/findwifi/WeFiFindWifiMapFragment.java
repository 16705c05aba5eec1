/*
 * Keeps the search hotspots, the last scan and the location, and every change rebuilds all the
 * markers in showMarkers on the UI thread. Scanned access points whose SSID the search already has
 * are dropped, and the manager gives the rest positions. Each network's venue becomes an offset in
 * metres east and north of the location. MarkersView then lays those offsets out on screen, so no
 * map tiles are needed.
 */
package com.bratenor.ui.findwifi;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFVenue;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.common.WeFiFindWifiResFactory;
import com.bratenor.ui.common.WeFiFindWifiResItf;
import com.wefiuilibs.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The map tab, drawn without a map library: a marker for the location in the middle, and around
 * it a marker for each hotspot the search found and each scanned access point the search does not
 * know (placed by the manager on a grid around the location), each in its direction from the
 * location.
 */
public class WeFiFindWifiMapFragment extends Fragment implements WeFiFindWiFiBaseFragment
{
	/**
	 * Metres in one degree of latitude, and in one degree of longitude at the equator; 0.001
	 * degrees north is about 111 m.
	 */
	private static final double METERS_PER_DEGREE = 111320;

	private WeFiLocation m_location;
	private List<WeANDSFSearchResponse> m_hotspots = new ArrayList<>();
	/**
	 * Scanned access points from the manager, replaced on each non-null scan and kept otherwise.
	 */
	private List<WeANDSFSearchResponse> m_scan = new ArrayList<>();
	/**
	 * Null before onCreateView and after onDestroyView; showMarkers checks it, so late updates
	 * draw nothing.
	 */
	private MarkersView m_map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		m_map = new MarkersView(getActivity());
		WeFiFindWifiMgr mgr = WeFiFindWifiMgr.getInstance();
		mgr.addFragment(this, WeFiFindWifiMgr.FIND_WIFI_MAP_FRAGMENT_INDEX);
		m_location = mgr.getLocation();
		updateWifiMap(mgr.getWifiMapNetworksList());
		// Draws the engine's current scan at once instead of waiting for the next one.
		updateWifiMapByScan(GuiSingleWefiApp.getInstance().getGuiEventsHandler().getWefiState());
		return m_map;
	}

	@Override
	public void onDestroyView()
	{
		WeFiFindWifiMgr.getInstance().addFragment(null, WeFiFindWifiMgr.FIND_WIFI_MAP_FRAGMENT_INDEX);
		m_map = null;
		super.onDestroyView();
	}

	@Override
	public void updateWifiMap(final List<WeANDSFSearchResponse> wifiMapList)
	{
		WeFiFindWifiUtils.runOnUiThread(this, new Runnable()
		{
			@Override
			public void run()
			{
				// A copy, so later changes to the caller's list do not reach the markers.
				m_hotspots = wifiMapList != null ? new ArrayList<>(wifiMapList) : new ArrayList<WeANDSFSearchResponse>();
				showMarkers();
			}
		});
	}

	@Override
	public void updateWifiMapByScan(final WeFiExtendedState weFiState)
	{
		WeFiFindWifiUtils.runOnUiThread(this, new Runnable()
		{
			@Override
			public void run()
			{
				if (weFiState != null)
				{
					WeFiFindWifiMgr mgr = WeFiFindWifiMgr.getInstance();
					// The manager's networks are cleared first, so the list it builds holds only
					// this scan.
					mgr.clearNetworks();
					m_scan = mgr.getNetworksByScan(weFiState);
					showMarkers();
				}
			}
		});
	}

	@Override
	public void onLocationDetected(final WeFiLocation location)
	{
		WeFiFindWifiUtils.runOnUiThread(this, new Runnable()
		{
			@Override
			public void run()
			{
				m_location = location;
				showMarkers();
			}
		});
	}

	private void showMarkers()
	{
		if (m_map == null)
		{
			return;
		}
		WeFiFindWifiResItf res = WeFiFindWifiResFactory.getWeFiFindWifiRes();
		// Every call rebuilds all the markers from scratch, so none is left from an earlier list.
		m_map.removeAllViews();
		if (m_location == null)
		{
			// Without a location no direction can be computed, so only a red notice sits in the
			// middle.
			m_map.addMarker(getString(res.findwifTurnOnLocationService()), 0, 0, res.red_background());
			return;
		}
		// SSIDs of the search hotspots; a scanned access point with one of these SSIDs is already
		// drawn in blue and is skipped.
		Set<String> found = new HashSet<>();
		for (WeANDSFSearchResponse hotspot : m_hotspots)
		{
			found.add(hotspot.getSSID());
		}
		List<WeANDSFSearchResponse> scanOnly = new ArrayList<>();
		for (WeANDSFSearchResponse ap : m_scan)
		{
			if (!found.contains(ap.getSSID()))
			{
				scanOnly.add(ap);
			}
		}
		Location centre = new Location("");
		centre.setLatitude(m_location.getLatitude());
		centre.setLongitude(m_location.getLongitude());
		// Gives the scan-only networks venues around the location, so that addMarkers, which skips
		// networks without a venue, can place them.
		WeFiFindWifiMgr.getInstance().generateLocationsForNetworksByLocation(scanOnly, centre);
		// Added first, so it is child 0, and later markers are drawn above it where they overlap.
		m_map.addMarker(getString(R.string.fw_mapYouAreHere), 0, 0, res.red_background());
		addMarkers(m_hotspots, res.blue_background());
		addMarkers(scanOnly, res.green_background());
	}

	private void addMarkers(List<WeANDSFSearchResponse> networks, int background)
	{
		// A degree of longitude shrinks with the cosine of latitude; at 60 degrees north the
		// cosine is 0.5, and 0.001 degrees east is about 56 m.
		double cosLatitude = Math.cos(Math.toRadians(m_location.getLatitude()));
		for (WeANDSFSearchResponse network : networks)
		{
			WeANDSFVenue venue = network.getVenue();
			if (venue != null)
			{
				// The east offset comes from the longitude gap and the north offset from the
				// latitude gap, both in metres.
				m_map.addMarker(network.getSSID(), (venue.getLongitude() - m_location.getLongitude()) * METERS_PER_DEGREE * cosLatitude,
						(venue.getLatitude() - m_location.getLatitude()) * METERS_PER_DEGREE, background);
			}
		}
	}

	/**
	 * Places each marker in its direction from the middle, at a distance that grows with the square
	 * root of its distance in metres from a ring around the middle, so that the farthest marker stays
	 * inside the view and the near ones do not cover the middle.
	 */
	static class MarkersView extends ViewGroup
	{
		MarkersView(Context context)
		{
			super(context);
		}

		/** A marker eastMeters east and northMeters north of the location. */
		void addMarker(String text, double eastMeters, double northMeters, int background)
		{
			TextView marker = new TextView(getContext());
			marker.setText(text);
			marker.setTextColor(Color.WHITE);
			marker.setBackgroundResource(background);
			marker.setPadding(6, 2, 6, 2);
			// The offset rides in the tag, so onLayout can place the marker without a separate
			// list.
			marker.setTag(new double[] {eastMeters, northMeters});
			addView(marker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
		{
			// Markers are measured without limits, so each keeps the size of its text; the view
			// itself takes the size its parent allows.
			measureChildren(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom)
		{
			// Starts at 1 metre, so the ratio below never divides by zero when every marker is at
			// the middle.
			double farthest = 1;
			for (int i = 0; i < getChildCount(); i++)
			{
				double[] offset = (double[]) getChildAt(i).getTag();
				farthest = Math.max(farthest, Math.hypot(offset[0], offset[1]));
			}
			int width = right - left;
			int height = bottom - top;
			// The farthest marker lands 40% of the smaller side away from the middle, which leaves
			// room for its own size.
			double radius = Math.min(width, height) * 0.4;
			for (int i = 0; i < getChildCount(); i++)
			{
				View child = getChildAt(i);
				double[] offset = (double[]) child.getTag();
				double distance = Math.hypot(offset[0], offset[1]);
				// The screen distance is radius times (0.25 + 0.75 × √(distance / farthest)), and
				// scale turns metres into pixels along the same direction. With farthest at 400 m
				// and radius at 200 px, a marker 100 m away lands at (0.25 + 0.75 × 0.5) × 200 =
				// 125 px, and the farthest lands at 200 px. Every other marker sits at least 50 px
				// out, and only distance 0 stays in the middle.
				double scale = distance == 0 ? 0 : (0.25 + 0.75 * Math.sqrt(distance / farthest)) * radius / distance;
				int x = (int) Math.round(width / 2.0 + offset[0] * scale) - child.getMeasuredWidth() / 2;
				// North is up, so the offset is subtracted, because screen y grows downward;
				// subtracting half the marker's size centres it on its point.
				int y = (int) Math.round(height / 2.0 - offset[1] * scale) - child.getMeasuredHeight() / 2;
				child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			}
		}
	}
}
