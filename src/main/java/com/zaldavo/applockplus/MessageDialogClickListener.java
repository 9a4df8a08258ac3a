/*
 * Handles MessageDialog's buttons. The positive button runs ConfirmActionRunnable on a new thread,
 * which calls protectPackage with message. Every button, including any besides positive and
 * negative, finishes the dialog.
 */
package com.zaldavo.applockplus;

import android.content.Context;
import android.content.DialogInterface;

class MessageDialogClickListener implements DialogInterface.OnClickListener
{
	final MessageDialog dialog;
	final Context context;
	final String message;
	
	MessageDialogClickListener(MessageDialog dialog, Context context, String message)
	{
		this.dialog = dialog;
		this.context = context;
		this.message = message;
	}

	@Override
	public void onClick(DialogInterface dialog, int id)
	{
		switch (id)
		{
			case DialogInterface.BUTTON_POSITIVE:
				// The dialog finishes right after the thread starts, without waiting for
				// protectPackage to return.
				Thread protectThread = new Thread(new ConfirmActionRunnable(this));
				protectThread.start();
				this.dialog.finish();
				
				break;
				
			case DialogInterface.BUTTON_NEGATIVE:
				this.dialog.finish();
				break;
				
			default:
				this.dialog.finish();
				break;
		}
	}
}
