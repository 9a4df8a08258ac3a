/*
 * Handles the store prompt's three buttons. Positive only finishes the activity. Neutral sets
 * LockManager.skipLock, opens the publisher search in a store app and finishes. Negative stores
 * "exitPrompt" as false through the owner's briefExitPrefsEditor and finishes.
 */
package com.zaldavo.applockplus;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class MarketDialogListener implements DialogInterface.OnClickListener
{
    final LockManager owner;
    final Activity activity;

    MarketDialogListener(LockManager ownerVar, Activity activityVar) 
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
	        	LockManager.skipLock = true;
	        	// open the publisher's store listing
	        	String url = "market://search?q=pub:%22ExampleDev%22";
	    	    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    	    activity.startActivity(i);
	    	    activity.finish();
	            break;
	            
	        case DialogInterface.BUTTON_NEGATIVE:
	        	// The commit runs before finish, so the choice is saved before the activity
	        	// closes.
	        	owner.briefExitPrefsEditor.putBoolean("exitPrompt", false).commit();
	        	activity.finish();
	            break;
	    }
	}
}
