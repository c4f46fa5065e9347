/*
 * Wraps an Android Dialog, built with a custom theme and layout, that shows a message centred on
 * screen. The constructor builds it and then sets the text; show() applies the RTL or LTR
 * direction from Constants before each display.
 */
package com.altavo;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

public class MyProgressDialog 
{
	Context mContext;
	Dialog my_progress_dialog;
	boolean cancelable;
	
	
	public MyProgressDialog(Context context,boolean cancelable,String msg_str)
	{
		this.mContext=context;
		this.cancelable=cancelable;
		// Must run before setMessage, which looks up the message view inside the dialog created
		// here.
		build();
		setMessage(msg_str);
	}
	
	public void build()
	{
		my_progress_dialog = new Dialog(mContext,R.style.theme_my_progress_dialog);
		my_progress_dialog.setContentView(R.layout.my_progress_dilalog_design);
        Window w = my_progress_dialog.getWindow(); // get the window reference
        w.setGravity(Gravity.CENTER);
        w.setLayout(-2, -2);
        my_progress_dialog.getWindow().setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		my_progress_dialog.setCanceledOnTouchOutside(false);
		my_progress_dialog.setCancelable(cancelable);
	}
	
	public void setMessage(String msg_str)
	{
		((MTextView) my_progress_dialog.findViewById(R.id.msgTxt)).setText(msg_str);
	}
	
	public void show()
	{

        if(Constants.isRTLmode()) {
            Constants.forceRTLIfSupported(my_progress_dialog);
        }
        else {
            Constants.forceLTRIfSupported(my_progress_dialog);
        }
		my_progress_dialog.show();
	}
	
	public void close()
	{
		// Any exception thrown by dismiss is caught and discarded, so close never throws.
		try 
		{
			if(my_progress_dialog!=null)
			{
				my_progress_dialog.dismiss();
			}	
		} catch (Exception e) {
			
		}
	}

	
}
