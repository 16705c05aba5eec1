/*
 * Fills a ListView from SettingsListItem rows and keeps the row list in step with EXTENDED rows.
 * extendedItemClicked inserts or removes sub-rows in the adapter's own list, so getPosition and
 * getItem see them like any other row, while getView rebuilds each row's look from its item's
 * fields.
 */
package com.bratenor.ui.main.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.wefiuilibs.R;

import java.util.List;

/**
 * Draws the settings rows (title, summary, a box for CHECK_BOX rows; disabled rows greyed and not
 * clickable) and expands or collapses EXTENDED rows.
 */
public class SettingsListAdapter extends ArrayAdapter<SettingsListItem>
{
	private final LayoutInflater m_inflater;

	public SettingsListAdapter(Context context, int resource, List<SettingsListItem> items)
	{
		super(context, resource, items);
		m_inflater = LayoutInflater.from(context);
	}

	/** Flips an EXTENDED row's expanded flag and inserts or removes its sub-rows below it. */
	public void extendedItemClicked(SettingsListItem item)
	{
		if (item.extendedItems == null)
		{
			return;
		}
		// A null or non-Boolean value counts as collapsed, so the first click expands.
		boolean expand = !Boolean.TRUE.equals(item.value);
		item.value = expand;
		// Turns off the per-call redraw so the inserts or removes below cause one
		// notifyDataSetChanged at the end.
		setNotifyOnChange(false);
		int pos = getPosition(item);
		for (int i = 0; i < item.extendedItems.size(); i++)
		{
			SettingsListItem sub = item.extendedItems.get(i);
			if (expand)
			{
				// Sub-row i goes to pos + 1 + i, keeping them in order right below the parent: a
				// parent at 3 with two sub-rows puts them at 4 and 5.
				insert(sub, pos + 1 + i);
			}
			else
			{
				remove(sub);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return false;
	}

	@Override
	public boolean isEnabled(int position)
	{
		return getItem(position).enabled;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View row = convertView != null ? convertView : m_inflater.inflate(R.layout.settings_list_item, parent, false);
		SettingsListItem item = getItem(position);
		TextView title = row.findViewById(R.id.settingsItemTitle);
		TextView summary = row.findViewById(R.id.settingsItemSummary);
		CheckBox box = row.findViewById(R.id.settingsItemCheckBox);
		title.setText(item.title);
		summary.setText(item.summary);
		// Every view state is set on each call, so a recycled row never keeps the last item's
		// visibility or check.
		summary.setVisibility(item.summary == null ? View.GONE : View.VISIBLE);
		boolean isBox = item.type == SettingsListItem.Type.CHECK_BOX;
		box.setVisibility(isBox ? View.VISIBLE : View.GONE);
		box.setChecked(isBox && Boolean.TRUE.equals(item.value));
		title.setEnabled(item.enabled);
		summary.setEnabled(item.enabled);
		box.setEnabled(item.enabled);
		return row;
	}
}
