/*
 * Shows one layout with a Done button that closes the screen; the toast shows by default.
 */
package com.bratenor.ui.main;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.wefiuilibs.R;

/**
 * A short tour of the home screen: the status panel, the four tabs and the menu. Done closes it;
 * unless the "showToast" extra is false, closing tells where the tour can be seen again.
 */
public class WeFiTutorialActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tutorial_layout);
		findViewById(R.id.tutorialDoneButton).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// A missing extra counts as true, so only a caller that passes false suppresses
				// the toast.
				if (getIntent().getBooleanExtra("showToast", true))
				{
					Toast.makeText(getApplicationContext(), R.string.tutorialAgainToast, Toast.LENGTH_LONG).show();
				}
				finish();
			}
		});
	}
}
