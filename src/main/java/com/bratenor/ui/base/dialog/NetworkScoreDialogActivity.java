/*
 * Displays the SSID and score text handed in by the caller and closes on OK; it reads no engine
 * state itself.
 */
package com.bratenor.ui.base.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bratenor.sdk.common.WeFiActivityType;
import com.wefiuilibs.R;

/**
 * Shows the connected network's score (0 to 10, "N" when it has none) and what it means.
 * Extras: "network_ssid" and "network_score" (the score's text).
 */
public class NetworkScoreDialogActivity extends DisplayDialogActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.network_score_dialog_layout);
		((TextView) findViewById(R.id.networkScoreSsid)).setText(getIntent().getStringExtra("network_ssid"));
		((TextView) findViewById(R.id.networkScoreValue)).setText(getIntent().getStringExtra("network_score"));
		// Both texts are shown exactly as passed; a missing extra comes back from getStringExtra
		// as null. OK and back are the only ways out.
		findViewById(R.id.networkScoreOkButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	@Override
	public WeFiActivityType getActivityType()
	{
		return null;
	}
}
