/*
 * Saves the unlock mode chosen in the radio group. Password sets "pattern" to false and greys out
 * the record button. Pattern sets "pattern" to true and enables the button only if a pattern is
 * already saved; otherwise it opens MyLockPatternActivity to record one and sets
 * LockSettings.patternRecording. Both cases then commit and restart the guard service.
 */
package com.zaldavo.applockplus;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.RadioGroup;
import android.widget.Toast;

// for lock mode (password/pattern) radio group
class LockModeListener implements RadioGroup.OnCheckedChangeListener 
{
    final LockSettings settings;

    LockModeListener(LockSettings settingsVar)
    {
        settings = settingsVar;
    }
    
    @Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
    {
    	try 
    	{
	        switch(checkedId) 
	        {
	        	case R.id.passwordEnable:
	        	{
					// Only staged here; the commit after the switch makes it stick.
					LockManager.prefsEditor.putBoolean("pattern", false);
					LockSettings.recordPatternButton.setEnabled(false);
	        		LockSettings.recordPatternButton.setTextColor(Color.GRAY);
	        		Toast.makeText(LockSettings.context, "Password to Unlock\nSettings saved", Toast.LENGTH_LONG).show();
					break;
	        	}
	        	
	        	case R.id.patternEnabled:
	            {
	            	// without a saved pattern, ask for one first
	            	if (!LockManager.prefs.getBoolean("isPatternSaved", false)) 
	            	{
	            		// With no saved pattern, the "pattern" flag is left unchanged and the
	            		// recording screen is opened instead.
	            		Intent intent = new Intent(LockSettings.context, MyLockPatternActivity.class);
	        			// FLAG_ACTIVITY_NEW_TASK lets startActivity run from a context that is not
	        			// an activity.
	        			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

	        			intent.putExtra("packageToActive", "com.zaldavo.applockplus");
	        			intent.putExtra("packageToActivateName", "App Lock");
	        			intent.putExtra("packageToActivateIcon", BitmapFactory.decodeResource(LockSettings.context.getResources(), R.drawable.ic_launcher));

	        			LockSettings.patternRecording = true;
	        			LockSettings.context.startActivity(intent);
					} 
	            	else 
	            	{
						LockManager.prefsEditor.putBoolean("pattern", true);
	            		LockSettings.recordPatternButton.setEnabled(true);
	            		LockSettings.recordPatternButton.setTextColor(0xff33b5e5);
	            		Toast.makeText(LockSettings.context, "Pattern to Unlock\nSettings saved", Toast.LENGTH_LONG).show();				
					}
	            	break;
	            }
	        }
	        
	        // One commit covers the value staged in either case, and it also runs when nothing was
	        // staged.
	        LockManager.prefsEditor.commit();
			
	    	// The service is restarted in every case, so it picks up the committed mode.
	    	LockSettings.settings.startGuardService(LockSettings.context);
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
}
