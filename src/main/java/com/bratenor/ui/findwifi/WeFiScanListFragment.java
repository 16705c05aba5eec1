/*
 * Fills its list only from the engine's scan. onCreateView draws the current state, and each later
 * scan replaces both the rows the manager builds and the access-point map behind the connect
 * buttons. Rows and map are rebuilt together on the UI thread, so a row's BSSID finds the access
 * point of the same scan. Search results and location calls are ignored.
 */
package com.bratenor.ui.findwifi;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bratenor.sdk.common.WeANDSFSearchResponse;
import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiLocation;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.common.WeFiFindWifiResFactory;
import com.bratenor.ui.common.WeFiFindWifiResItf;
import com.wefiuilibs.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The scan tab: the networks of the engine's last scan, one row per SSID; the connected one is
 * marked, the others have a button that connects to them.
 */
public class WeFiScanListFragment extends Fragment implements WeFiFindWiFiBaseFragment
{
	/**
	 * Backs the adapter, so it changes only on the UI thread, before notifyDataSetChanged.
	 */
	private final List<WeANDSFSearchResponse> m_networks = new ArrayList<>();
	/** The scanned access point of each row's BSSID, for the connect button. */
	private final Map<String, WeFiAPInfo> m_aps = new HashMap<>();
	private ArrayAdapter<WeANDSFSearchResponse> m_adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final WeFiFindWifiResItf res = WeFiFindWifiResFactory.getWeFiFindWifiRes();
		// Reuses the hotspot list layout, which holds searchResultsListView, and fills it with
		// scan rows.
		View view = inflater.inflate(res.wifi_map_list_layout(), container, false);
		m_adapter = new ArrayAdapter<WeANDSFSearchResponse>(getActivity(), 0, m_networks)
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(res.wifi_scan_item_layout(), parent, false);
				bindRow(row, getItem(position), res);
				return row;
			}
		};
		((ListView) view.findViewById(res.searchResultsListView())).setAdapter(m_adapter);
		// Shows the current scan at once; m_adapter is already set at this point, so the update is
		// not skipped.
		updateWifiMapByScan(GuiSingleWefiApp.getInstance().getGuiEventsHandler().getWefiState());
		return view;
	}

	private void bindRow(View row, WeANDSFSearchResponse network, WeFiFindWifiResItf res)
	{
		// Rows are matched by the network's BSSID string against keys built with getBSSIDAsString;
		// a row with no match shows as not connected.
		final WeFiAPInfo ap = m_aps.get(network.getBSSIDs());
		boolean isConnected = ap != null && ap.getIsConnected();
		((ImageView) row.findViewById(res.networkIcon())).setImageResource(
				isConnected ? R.drawable.connected_scanned_wifi_icon : R.drawable.open_scanned_wifi_icon);
		((TextView) row.findViewById(res.networkNameTextView())).setText(network.getSSID());
		Button connect = row.findViewById(res.connectButton());
		connect.setText(isConnected ? R.string.fw_scanListConnected : R.string.connectButton);
		// The connected network's button is disabled, so a click only ever connects to another
		// network.
		connect.setEnabled(!isConnected);
		connect.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				try
				{
					// Errors from the connect request are caught and logged, so a failed send does
					// not end the click with an exception.
					GuiSingleWefiApp.getInstance().getFindWiFiClient().connect(ap);
				} catch (Exception e)
				{
					WeFiFindWifiMgr.LOG.e("connect to ", ap.getSSID(), " not sent: ", e);
				}
			}
		});
	}

	@Override
	public void updateWifiMap(List<WeANDSFSearchResponse> wifiMapList)
	{
	}

	/** Shows the access points of this scan only. */
	@Override
	public void updateWifiMapByScan(final WeFiExtendedState weFiState)
	{
		WeFiFindWifiUtils.runOnUiThread(this, new Runnable()
		{
			@Override
			public void run()
			{
				// A call that comes before the view exists, or without a state, is skipped and
				// leaves the rows as they were.
				if (m_adapter == null || weFiState == null)
				{
					return;
				}
				WeFiFindWifiMgr mgr = WeFiFindWifiMgr.getInstance();
				// The manager is cleared before it builds the networks, so only this scan's
				// networks are shown.
				mgr.clearNetworks();
				m_networks.clear();
				m_networks.addAll(mgr.getNetworksByScan(weFiState));
				// The map is rebuilt, keyed by BSSID, from the visible access points of the same
				// state before the adapter rebinds the rows.
				m_aps.clear();
				for (WeFiAPInfo ap : weFiState.getVisibleAPList())
				{
					m_aps.put(ap.getBSSIDAsString(), ap);
				}
				m_adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onLocationDetected(WeFiLocation location)
	{
	}
}
