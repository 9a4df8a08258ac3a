/*
 * Handles the rate prompt's three buttons. Positive only finishes the activity. Neutral turns off
 * "isRateMeDialogStyle", sets LockManager.skipLock, opens this app's store page and finishes.
 * Negative stores "exitPrompt" as false through the owner's briefExitPrefsEditor and finishes.
 */
package com.zaldavo.applockplus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class RateMeDialogListener implements DialogInterface.OnClickListener
{
    final LockManager owner;
    final Activity activity;

    RateMeDialogListener(LockManager ownerVar, Activity activityVar) 
    {
    	owner = ownerVar;
		activity = activityVar;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) 
	{
		switch (which)
	    {
	        case DialogInterface.BUTTON_POSITIVE:
	        	activity.finish();
	            break;
	                
	        case DialogInterface.BUTTON_NEUTRAL:
	        	// switch off the rate-me dialog style
				LockManager.prefsEditor.putBoolean("isRateMeDialogStyle", false).commit();
	        	LockManager.skipLock = true;
				// open the store page
				String url = "https://play.google.com/store/apps/details?id=com.zaldavo.applockplus";
	    	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	    activity.startActivity(i);
	    	    activity.finish();
	            break;
	            
	        case DialogInterface.BUTTON_NEGATIVE:
	        	owner.briefExitPrefsEditor.putBoolean("exitPrompt", false).commit();
	        	activity.finish();
	            break;
	    }
	}
}
