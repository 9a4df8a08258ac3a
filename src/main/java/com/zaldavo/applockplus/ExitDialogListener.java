/*
 * Handles the exit prompt's buttons. The positive button shows a "Saving Settings" progress
 * display through Master.settings and starts a LockAllRunnable thread, unless Master is already
 * finishing. The negative button only closes the dialog.
 */
package com.zaldavo.applockplus;

import android.content.DialogInterface;

// listener for the exit prompt dialog
class ExitDialogListener implements DialogInterface.OnClickListener
{
    final Master master;

    ExitDialogListener(Master masterVar) 
    {
    	master = masterVar;
	}

	@Override
    public void onClick(DialogInterface dialog, int which) 
    {
        switch (which) 
        {
            // positive button
            case DialogInterface.BUTTON_POSITIVE:
            	// show message and save state
            	if (!master.isFinishing()) {
            		// message
            		Master.settings.showProgress(Master.instance, "Saving Settings", "please wait...");
            		// save
            		Thread lockAllThread = new Thread(new LockAllRunnable(this)); 
    				// Saving runs on its own thread, so the dialog callback returns at once while
    				// the progress display is shown.
    				lockAllThread.start(); 
				}
                break;

            // negative button
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }
}
