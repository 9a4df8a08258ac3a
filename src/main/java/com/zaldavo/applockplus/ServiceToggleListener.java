/*
 * Saves the protection on/off choice from the radio group. The enable button stores "runService"
 * as true, shows a toast and starts the guard service; the disable button stores it as false,
 * shows a toast and stops the service. ReceiverStartTask reads the same key to decide later
 * whether to start or stop the service.
 */
package com.zaldavo.applockplus;

import android.widget.RadioGroup;
import android.widget.Toast;

// for service status radio group
class ServiceToggleListener implements RadioGroup.OnCheckedChangeListener 
{
    final LockSettings settings;

    ServiceToggleListener(LockSettings settingsVar)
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
	        	case R.id.serviceEnable:
	            	// The preference is committed before the service starts, so the stored state
	            	// already matches when the service runs.
	            	LockManager.prefsEditor.putBoolean("runService", true).commit();
	            	Toast.makeText(LockSettings.context, "Protection started", Toast.LENGTH_LONG).show(); 
	            	LockSettings.settings.startGuardService(LockSettings.context);
	            	break;
	        	
	        	case R.id.serviceDisable:
					LockManager.prefsEditor.putBoolean("runService", false).commit();
	            	Toast.makeText(LockSettings.context, "Background running service stoped\nProtection disabled", Toast.LENGTH_LONG).show();
	            	LockSettings.settings.stopGuardService(LockSettings.context);
	                break;
	        }
		} 
    	catch (Exception e) 
		{
			e.printStackTrace();
		}
    }
}
