/*
 * A dialog-style activity that asks the user to allow location access and reports the answer as
 * its result. Accept sets RESULT_OK and finishes. Not now, the close button and back all go
 * through onBackPressed, which sets RESULT_CANCELED. Touches outside are consumed, the options
 * panel is suppressed, and a skip listener is accepted but ignored.
 */
package com.bratenor.ui.base.dialog;

import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.bratenor.sdk.common.WeFiActivityType;
import com.bratenor.ui.base.dialog.listener.OnSkipListener;
import com.bratenor.infra.ers.ErrorReportsMngr;
import com.bratenor.util.infra.log.LogSection;
import com.bratenor.util.infra.log.LoggerWrapper;
import com.wefiuilibs.R;

public class LocationPermissionDialogActivity extends DisplayDialogActivity implements SkippableDialog
{
	private static final LoggerWrapper LOG = LoggerWrapper.getLogger(LogSection.LOCATION_DIALOG);
	private Button btnAccept;
	private Button btnNotNow;

	@Override
	protected void onCreate(Bundle savedInstanceState) throws IllegalArgumentException
	{
		try
		{
			// Any failure during setup, including a missing view, is reported instead of crashing,
			// and the activity keeps whatever was set up before it.
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.foreground_location_perm_dialog_layout);
			this.btnAccept = findViewById(R.id.btnAccept);
			this.btnNotNow = findViewById(R.id.btnNotNow);
			
			this.btnAccept.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					setResult(RESULT_OK);
					finish();
				}
			});
			
			this.btnNotNow.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onBackPressed();
				}
			});
			
			setCloseButton();
		}
		catch (Throwable e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}
	
	@Override
	public void onBackPressed()
	{
		// The result is set before super.onBackPressed finishes the activity, so the caller sees a
		// cancel.
		setResult(RESULT_CANCELED);
		super.onBackPressed();	
	}
	
	private void setCloseButton()
	{
		View closeButton  =  findViewById(R.id.ugmCloseButton);
        
		closeButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
            	onBackPressed();
            }
        });
	}

	@Override
	public WeFiActivityType getActivityType()
	{
		return WeFiActivityType.UGM_DIALOG_ACTIVITY;
	}
	
	@Override
	public boolean onCreatePanelMenu(int featureId, Menu menu) 
	{
		//No option Menu
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// do not close dialog when pressed outside (disable touch events)
		return true;
	}

	@Override
	public void setOnSkipListener(OnSkipListener listener) {}
}
