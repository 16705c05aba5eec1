/*
 * Builds a plain ListView in code and fills it from the realm list the engine sends back after
 * requestRealmsList. m_realms is kept in the same order as the adapter's names, so a clicked row's
 * position picks the right realm. The choice of dialog reads the last engine state that the base
 * class keeps.
 */
package com.bratenor.ui.base;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.bratenor.sdk.common.WeFiAPInfo;
import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.sdk.common.WeFiExtendedState;
import com.bratenor.sdk.common.WeFiOpnInfo;
import com.bratenor.sdk.common.WeFiOpnRealmInfo;
import com.bratenor.ui.base.dialog.AcceptTermsAccountInfoDialog;
import com.bratenor.ui.base.dialog.WisprAccountInfoDialog;
import com.wefiuilibs.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The realms (OPN account providers): asks the engine for the list and opens a realm's account
 * dialog on a click: the accept-terms one for the active accept-terms network's realm, else the
 * WISPr credentials one.
 */
public class AccountsActivity extends WeFiActionBarActivity
{
	/**
	 * Always the same order and size as the adapter's rows, because onItemClick indexes it by row
	 * position.
	 */
	private final List<WeFiOpnRealmInfo> m_realms = new ArrayList<>();
	private ArrayAdapter<String> m_adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setActionBarTitle(R.string.settingsAcountsTitle);
		ListView list = new ListView(this);
		m_adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		list.setAdapter(m_adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				showAccount(m_realms.get(position));
			}
		});
		setContentView(list);
		// super.onCreate has already registered this screen in the base class's list, and the
		// adapter exists, so the reply can reach onRealmListUpdate and fill it.
		GuiSingleWefiApp.getInstance().cmds().requestRealmsList();
	}

	/** The engine's realm list has arrived. */
	@Override
	public void onRealmListUpdate(List<WeFiOpnRealmInfo> realms)
	{
		// Both lists are cleared and refilled together so row positions keep matching the m_realms
		// entries.
		m_realms.clear();
		m_realms.addAll(realms);
		m_adapter.clear();
		for (WeFiOpnRealmInfo realm : realms)
		{
			m_adapter.add(realm.getRealmDisplayName());
		}
	}

	private void showAccount(WeFiOpnRealmInfo realm)
	{
		if (isAcceptTermsRealm(realm.getRealmId()))
		{
			new AcceptTermsAccountInfoDialog(this, realm).show();
		}
		else
		{
			new WisprAccountInfoDialog(this, realm).show();
		}
	}

	/**
	 * True only when the last engine state has an active AP whose operator network has this realm
	 * id and is accept-terms. A missing state, AP or OPN info gives false, and the WISPr dialog is
	 * used instead.
	 */
	private boolean isAcceptTermsRealm(int realmId)
	{
		WeFiExtendedState state = getCurrentState();
		WeFiAPInfo ap = state == null ? null : state.getActiveAP();
		WeFiOpnInfo opn = ap == null ? null : ap.getOpnInfo();
		return opn != null && opn.getRealmId() == realmId && opn.getIsAcceptTerms();
	}

	@Override
	public WeFiActivityType getActivityType()
	{
		return WeFiActivityType.SETTINGS_ACTIVITY;
	}
}
