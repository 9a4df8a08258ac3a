/*
 * Secondary settings screen that hosts BriefExitSettingsFragment as its whole content and restarts
 * the guard service every time it pauses. The static setTimeLimit turns a list choice into a
 * summary text and a timeLimit in seconds, and commits it to the shared preferences.
 */
package com.zaldavo.applockplus;

import android.app.Activity;
import android.os.Bundle;
import android.preference.Preference;
import android.view.MenuItem;
import android.widget.Toast;

public class MoreSettings extends android.support.v7.a.v
{
	/**
	 * Static reference to the most recently created instance, assigned in onCreate.
	 */
	static Activity activity;
	
	static LockManager settings;
	
	/**
	 * Choices 15 and 30 are seconds; 1, 5, 10 and 20 are minutes converted to seconds, so "5"
	 * gives the summary "5 minutes" and stores 300. "-1" stores -1 with the summary "Until screen
	 * is locked". Any other value changes nothing but still commits.
	 */
	static void setTimeLimit(String newValue, Preference pref)
	{
		if (newValue.equalsIgnoreCase("15"))
		{
			pref.setSummary("15 seconds");
			
			LockManager.prefsEditor.putInt("timeLimit", 15);
		}
		else if (newValue.equalsIgnoreCase("30"))
		{
			pref.setSummary("30 seconds");
			
			LockManager.prefsEditor.putInt("timeLimit", 30); 
		}
		else if (newValue.equalsIgnoreCase("1"))
		{
			pref.setSummary("1 minute");
			
			LockManager.prefsEditor.putInt("timeLimit", 60); 
		}
		else if (newValue.equalsIgnoreCase("5"))
		{
			pref.setSummary("5 minutes");
			
			LockManager.prefsEditor.putInt("timeLimit", 300); 
		}
		else if (newValue.equalsIgnoreCase("10"))
		{
			pref.setSummary("10 minutes");
			
			LockManager.prefsEditor.putInt("timeLimit", 600); 
		}
		else if (newValue.equalsIgnoreCase("20"))
		{
			pref.setSummary("20 minutes");
			
			LockManager.prefsEditor.putInt("timeLimit", 1200);
		}
		else if (newValue.equalsIgnoreCase("-1"))
		{
			pref.setSummary("Until screen is locked");
			
			LockManager.prefsEditor.putInt("timeLimit", -1); 
		}
		
		LockManager.prefsEditor.commit();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		
		// Any failure while attaching the fragment or setting up the bar is shown as a toast with
		// the exception's message.
		try
		{
			settings = new LockManager(this);
			
			activity = this;
			
			f().a().a(android.R.id.content, new BriefExitSettingsFragment()).a();
			
			android.support.v7.a.a ab = h();
			
			ab.b(true);
			ab.a(true);
	    }
		catch (Exception e)
		{
	        Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
	    }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        boolean result = true;
        
        switch (item.getItemId())
        {
	        case android.R.id.home:
	        {
	            finish();
	            
	            break;
	        }
	        default:
	        {
	        	result = super.onOptionsItemSelected(item);
	        }
        }
        
        return result;
	}
	
	/**
	 * Restarts the guard service on every pause once settings has been created.
	 */
	@Override  
	public void onPause()
	{
		if (settings != null)
		{
			settings.startGuardService(this);
		}
		
		super.onPause();
	}
}
