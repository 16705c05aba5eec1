/*
 * A borderless, transparent dialog that spins an image as a busy indicator, plus a static pair of
 * methods that keep one shared waiting dialog for the app. Each constructor runs init, which
 * requests the no-title feature before onCreate sets the content view, as Android requires.
 * showWaitingDialog dismisses any current waiting dialog before showing a new one, and
 * dismissWaitingDialog closes it. Both are synchronized on the class, which guards the shared
 * field.
 */
package com.bratenor.ui.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.bratenor.infra.ers.ErrorReportsMngr;
import com.wefiuilibs.R;

public class LoaderDialog extends Dialog
{
	private Context					m_context;
	/**
	 * The shared waiting dialog, read and replaced only inside the synchronized static methods.
	 */
	private static Dialog 			s_waitingDialog;
	
	protected LoaderDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
		this.init(context);
	}
	
	public LoaderDialog(Context context, int theme)
	{
		super(context, theme);
		this.init(context);
	}
	
	public LoaderDialog(Context context)
	{
		super(context);
		this.init(context);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(getLayoutInflater().inflate(R.layout.loader_dialog_layout, null));
		
	    ImageView image = findViewById(R.id.loaderImageView);
	    // Load an animation we specified in the /res/anim folder
	    Animation clockwiseRotate	= AnimationUtils.loadAnimation(m_context, R.anim.clockwise_rotate_anim);
	    // Apply the animation to the image view
	    image.startAnimation(clockwiseRotate);
	}
	
	private void init(Context context)
	{
		m_context = context;		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	}
	
	public static synchronized void showWaitingDialog(Activity ownerActivity)
	{
		// For a finishing owner nothing is shown, and an existing waiting dialog is left as it is.
		if(ownerActivity.isFinishing()) return;
		
		// Dismissing first stops a previously shown waiting dialog from staying on screen after
		// the field is reassigned.
		dismissWaitingDialog();
		
		try
		{
			s_waitingDialog = new LoaderDialog(ownerActivity);
			s_waitingDialog.setCanceledOnTouchOutside(false);
			s_waitingDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
			s_waitingDialog.show();
		}
		catch (IllegalArgumentException e)
		{
			ErrorReportsMngr.errorReport(e);
		}
	}
	
	public static synchronized void dismissWaitingDialog()
	{
		// Created with an Activity, the dialog gets that activity as its owner. The reference is
		// cleared only after a real dismiss, so a dialog that is not showing, or whose owner is
		// finishing, stays stored.
		if (s_waitingDialog != null && s_waitingDialog.isShowing())
			if(s_waitingDialog.getOwnerActivity() == null || !s_waitingDialog.getOwnerActivity().isFinishing())
			{
				try
				{
					if(s_waitingDialog != null)
					{
						if(s_waitingDialog.isShowing())
						{
							s_waitingDialog.dismiss();
							s_waitingDialog = null;
						}							
					}
				}
				catch (IllegalArgumentException e)
				{
					ErrorReportsMngr.errorReport(e);
				}
			}
	}
}
