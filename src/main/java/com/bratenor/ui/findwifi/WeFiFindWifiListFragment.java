/*
 * Keeps one list of hotspots that backs the adapter. The list is filled from the manager when the
 * view is created and again on every updateWifiMap, and it is re-sorted by distance whenever a
 * list or a new location arrives. All changes run on the UI thread through
 * WeFiFindWifiUtils.runOnUiThread, and refresh does nothing until onCreateView has built the
 * adapter. Each row works out its distance from the current location when it is bound, and its
 * button opens a navigation app on the venue's coordinates.
 */
package com.bratenor.ui.findwifi;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeANDSFVenue;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.ui.common.WeFiFindWifiResFactory;
import com.bratenor.ui.common.WeFiFindWifiResItf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The hotspots tab: the hotspots the vicinity search found, nearest first, each with its distance
 * in the user's units and a button that navigates to it.
 */
public class WeFiFindWifiListFragment extends Fragment implements WeFiFindWiFiBaseFragment
{
	/**
	 * Backs the adapter directly, so it is changed only on the UI thread, and notifyDataSetChanged
	 * follows every change.
	 */
	private final List<WeANDSFSearchResponse> m_hotspots = new ArrayList<>();
	/**
	 * Null until a location is known; until then rows show no distance and the list keeps the
	 * search's order.
	 */
	private WeFiLocation m_location;
	private ArrayAdapter<WeANDSFSearchResponse> m_adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final WeFiFindWifiResItf res = WeFiFindWifiResFactory.getWeFiFindWifiRes();
		View view = inflater.inflate(res.wifi_map_list_layout(), container, false);
		ListView listView = view.findViewById(res.searchResultsListView());
		TextView empty = new TextView(getActivity());
		empty.setText(res.wifiMapListNoHotspotsAroundYou());
		((ViewGroup) listView.getParent()).addView(empty);
		listView.setEmptyView(empty);
		// Resource 0 is never inflated, because getView builds its own rows from the item layout.
		m_adapter = new ArrayAdapter<WeANDSFSearchResponse>(getActivity(), 0, m_hotspots)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				// A recycled row is rebound in full, so every field bindRow sets must be set on
				// each path.
				View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(res.wifi_map_list_item_layout(), parent, false);
				bindRow(row, getItem(position), res);
				return row;
			}
		};
		listView.setAdapter(m_adapter);
		WeFiFindWifiMgr mgr = WeFiFindWifiMgr.getInstance();
		// Registering the tab and then reading the manager's current location and list shows what
		// is already known without waiting for the next update.
		mgr.addFragment(this, WeFiFindWifiMgr.FIND_WIFI_LIST_FRAGMENT_INDEX);
		m_location = mgr.getLocation();
		updateWifiMap(mgr.getWifiMapNetworksList());
		return view;
	}

	@Override
	public void onDestroyView()
	{
		// Unregisters the tab by passing null at its index, before the view goes away.
		WeFiFindWifiMgr.getInstance().addFragment(null, WeFiFindWifiMgr.FIND_WIFI_LIST_FRAGMENT_INDEX);
		super.onDestroyView();
	}

	private void bindRow(View row, final WeANDSFSearchResponse hotspot, WeFiFindWifiResItf res)
	{
		final WeANDSFVenue venue = hotspot.getVenue();
		((ImageView) row.findViewById(res.networkIcon())).setImageResource(res.ic_spot_image_wifi_sign());
		((TextView) row.findViewById(res.networkNameTextView())).setText(hotspot.getSSID());
		// The empty defaults clear what a recycled row showed, for a hotspot with no venue or
		// while no location is known.
		String distance = "";
		String address = "";
		if (venue != null)
		{
			// Locale.US keeps a dot as the decimal mark; a latitude of 32.0853 becomes "32.08530".
			address = String.format(Locale.US, "%.5f, %.5f", venue.getLatitude(), venue.getLongitude());
			((TextView) row.findViewById(res.latitudeId())).setText(String.valueOf(venue.getLatitude()));
			((TextView) row.findViewById(res.longitudeId())).setText(String.valueOf(venue.getLongitude()));
			if (m_location != null)
			{
				// distanceTo gives metres, which getDistanceString turns into the user's units.
				distance = WeFiWiFiMapGeneral.getDistanceString(row.getContext(), distanceTo(venue));
			}
		}
		((TextView) row.findViewById(res.networkAddressTextView())).setText(address);
		((TextView) row.findViewById(res.networkDistanceTextView())).setText(distance);
		View navigate = row.findViewById(res.navigationButton());
		// A hotspot without a venue has nowhere to navigate to, so its button is disabled.
		navigate.setEnabled(venue != null);
		navigate.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				navigateTo(v.getContext(), venue);
			}
		});
	}

	private double distanceTo(WeANDSFVenue venue)
	{
		float[] result = new float[1];
		// distanceBetween writes the distance in metres into result[0].
		Location.distanceBetween(m_location.getLatitude(), m_location.getLongitude(), venue.getLatitude(), venue.getLongitude(), result);
		return result[0];
	}

	/** Opens a navigation app on the hotspot; without one, a dialog leads to the app store. */
	private void navigateTo(final Context context, WeANDSFVenue venue)
	{
		try
		{
			// A google.navigation URI with q=lat,lng asks a navigation app for a route; when no
			// app handles it, startActivity throws ActivityNotFoundException.
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + venue.getLatitude() + "," + venue.getLongitude())));
		} catch (ActivityNotFoundException e)
		{
			WeFiFindWifiResItf res = WeFiFindWifiResFactory.getWeFiFindWifiRes();
			// Inflated with no parent, because the dialog gives the view its place.
			View dialogView = LayoutInflater.from(context).inflate(res.wifi_map_no_navigation_application_dialog_layout(), null);
			dialogView.findViewById(res.androidPlayStoreLintTextView()).setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					try
					{
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=navigation")));
					} catch (ActivityNotFoundException noStore)
					{
						// With neither a navigation app nor an app store, the click is only
						// logged.
						WeFiFindWifiMgr.LOG.w("no app store to get a navigation app from");
					}
				}
			});
			// A null listener on OK just dismisses the dialog.
			new AlertDialog.Builder(context).setView(dialogView).setPositiveButton(res.dialogOK(), null).show();
		}
	}

	/** A failed search reaches here as null and shows an empty list. */
	@Override
	public void updateWifiMap(final List<WeANDSFSearchResponse> wifiMapList)
	{
		WeFiFindWifiUtils.runOnUiThread(this, new Runnable()
		{
			@Override
			public void run()
			{
				// Each update replaces the whole list rather than merging into it.
				m_hotspots.clear();
				if (wifiMapList != null)
				{
					m_hotspots.addAll(wifiMapList);
				}
				refresh();
			}
		});
	}

	/** The hotspots list does not show the scan. */
	@Override
	public void updateWifiMapByScan(WeFiExtendedState weFiState)
	{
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
				refresh();
			}
		});
	}

	private void refresh()
	{
		// Updates that come before onCreateView still change the list but skip sorting and
		// drawing; onCreateView runs an update again once the adapter exists.
		if (m_adapter == null)
		{
			return;
		}
		// Without a location no distance can be measured, so the list is not sorted.
		if (m_location != null)
		{
			Collections.sort(m_hotspots, new Comparator<WeANDSFSearchResponse>()
			{
				@Override
				public int compare(WeANDSFSearchResponse a, WeANDSFSearchResponse b)
				{
					return Double.compare(distanceOf(a), distanceOf(b));
				}
			});
		}
		m_adapter.notifyDataSetChanged();
	}

	private double distanceOf(WeANDSFSearchResponse hotspot)
	{
		// Double.MAX_VALUE puts hotspots without a venue after all others; venues at 300 m, none
		// and 80 m sort as 80 m, 300 m, then none.
		return hotspot.getVenue() == null ? Double.MAX_VALUE : distanceTo(hotspot.getVenue());
	}
}
