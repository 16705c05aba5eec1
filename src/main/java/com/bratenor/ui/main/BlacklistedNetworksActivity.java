/*
 * Keeps the blacklisted preferences and their SSIDs in two lists at matching indexes: the
 * preference list for changes and the adapter's strings for display. onCreate asks the engine for
 * the preferences, onPreferencesListUpdate fills both lists, and a click removes the entry at one
 * position from both.
 */
package com.bratenor.ui.main;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiSpotPreference;
import com.bratenor.sdk.common.WeFiUserPreference;
import com.bratenor.ui.base.GuiSingleWefiApp;
import com.bratenor.ui.base.WeFiActionBarActivity;
import com.wefiuilibs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The blacklisted networks: asks the engine for the spot preferences, lists the blacklisted ones,
 * and a click takes that network off the blacklist.
 */
public class BlacklistedNetworksActivity extends WeFiActionBarActivity
{
	/**
	 * Index i here is row i of the adapter; both lists must change together, or a click reaches
	 * the wrong preference.
	 */
	private final List<WeFiSpotPreference> m_blacklisted = new ArrayList<>();
	private ArrayAdapter<String> m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settingsBlacklistedNetworksTitle);
		ListView list = new ListView(this);
		m_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The preference is removed before the engine is told, and it is set to none
				// rather than deleted.
				WeFiSpotPreference pref = m_blacklisted.remove(position);
				pref.setUserPreference(WeFiUserPreference.UPRF_NONE);
				GuiSingleWefiApp.getInstance().setUserPreference(pref);
				m_adapter.remove(m_adapter.getItem(position));
			}
		});
		setContentView(list);
		// The answer comes later through onPreferencesListUpdate; until then the list is empty.
		GuiSingleWefiApp.getInstance().cmds().getPreferencesList();
	}

	/** The engine's spot preferences have arrived. */
	@Override
	public void onPreferencesListUpdate(List<WeFiSpotPreference> preferences)
	{
		// Each answer rebuilds both lists, so an SSID that is no longer blacklisted drops out.
		m_blacklisted.clear();
		m_adapter.clear();
		for (WeFiSpotPreference pref : preferences)
		{
			if (pref.getUserPreference() == WeFiUserPreference.UPRF_BLACKLIST)
			{
				m_blacklisted.add(pref);
				m_adapter.add(pref.getSsid());
			}
		}
	}

	@Override
	public WeFiActivityType getActivityType()
	{
		return WeFiActivityType.SETTINGS_ACTIVITY;
	}
}
