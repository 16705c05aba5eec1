/*
 * Callback for the venue list: one method receives the chosen venue, the other handles the "not
 * listed" row.
 */
package com.bratenor.ui.base.dialog.listener;

import com.bratenor.sdk.common.Venue;

/**
 * Told which row the user picked in the venue list.
 */
public interface OnVenueChosenListener
{
	void onVenueChosen(Venue venue);

	void onVenueNotListedChosen();
}
