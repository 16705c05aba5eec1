/*
 * Feeds a venue list to a list view and adds one final "not listed" row; both kinds of row share a
 * single layout.
 */
package com.bratenor.ui.base.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratenor.sdk.common.Venue;
import com.wefiuilibs.R;

import java.util.List;

/**
 * The venue rows (view type 0: name, address, distance) followed by one "not listed" row (type 1).
 */
public class UgmVenuesAdapter extends BaseAdapter
{
	private static final int TYPE_VENUE = 0;
	private static final int TYPE_NOT_LISTED = 1;

	private final Context m_ctx;
	private final List<Venue> m_venues;

	public UgmVenuesAdapter(Context ctx, List<Venue> venues)
	{
		m_ctx = ctx;
		m_venues = venues;
	}

	@Override
	public int getCount()
	{
		// Example: with 3 venues the count is 4; positions 0 to 2 are venues and position 3 is the
		// "not listed" row.
		return m_venues.size() + 1;
	}

	@Override
	public Object getItem(int position)
	{
		// The last row has no venue behind it, so this returns null.
		return position < m_venues.size() ? m_venues.get(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Two view types make the list recycle rows only within their own kind.
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return position < m_venues.size() ? TYPE_VENUE : TYPE_NOT_LISTED;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Both kinds inflate the same layout, so each bind sets the name and the visibility of the
		// details line.
		View row = convertView != null ? convertView : LayoutInflater.from(m_ctx).inflate(R.layout.ugm_venue_item, parent, false);
		TextView name = row.findViewById(R.id.ugmVenueName);
		TextView details = row.findViewById(R.id.ugmVenueDetails);
		if (getItemViewType(position) == TYPE_VENUE)
		{
			Venue venue = m_venues.get(position);
			name.setText(venue.getName());
			// A null address is shown as empty text; the string resource decides how the distance
			// is formatted.
			details.setText(m_ctx.getString(R.string.ugmVenueDetails, venue.getAddress() == null ? "" : venue.getAddress(), venue.getDistance()));
			details.setVisibility(View.VISIBLE);
		}
		else
		{
			name.setText(R.string.ugmVenueNotListed);
			// This row has only a label, so the details line is hidden.
			details.setVisibility(View.GONE);
		}
		return row;
	}
}
