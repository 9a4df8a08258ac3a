/*
 * Launcher entry point with no layout of its own: on creation it opens the pattern or password
 * lock screen for this app, starts the guard service if it is not already running, and finishes.
 * The stored pattern flag picks the screen, which receives this app's name, package and icon plus
 * the three keep-state values from LockManager.
 */
package com.zaldavo.applockplus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;

public class Main extends Activity
{
	private static Context context;
	private static LockManager settings;
	
	static Main instance;
	/**
	 * False while the lock-screen intent is being built, true once it has been started.
	 */
	static boolean launching = false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			// The activity itself serves as context for launchLockScreen, so it must be assigned
			// before that call.
			context = this;
			
			settings = new LockManager(context);
			
			instance = this;
			
			launchLockScreen();
			
			// The service is started only when LockManager reports that no service named
			// ActiveGuard is running.
			if (!LockManager.isServiceRunning(context, "ActiveGuard"))
    		{
            	settings.startGuardService(context);
    		}
    		
    		// An exception earlier in this block is only printed, and it skips this finish.
    		finish();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void launchLockScreen()
	{
		launching = false;
		
		boolean isPatternShown = LockManager.prefs.getBoolean("pattern", false);
    	
    	if (isPatternShown)
		{
    		Intent in = new Intent(context, MyLockPatternActivity.class);
    		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		
    		in.putExtra("packageToActivateName", "App Lock");
    		in.putExtra("packageToActive", "com.zaldavo.applockplus");
    		in.putExtra("packageToActivateIcon", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
    		
    		in.putExtra("keepStateWiFi", LockManager.isKeepStateWiFi());
			in.putExtra("keepStateMobile", LockManager.isKeepStateMobile());
			in.putExtra("keepStateBluetooth", LockManager.isKeepStateBluetooth());
    		
    		context.startActivity(in);
		}
		else
		{
			Intent in = new Intent(context, PasswordActivity.class);
    		in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    		
    		in.putExtra("packageToActivateName", "App Lock");
    		in.putExtra("packageToActive", "com.zaldavo.applockplus");
    		in.putExtra("packageToActivateIcon", BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
    		
    		in.putExtra("keepStateWiFi", LockManager.isKeepStateWiFi());
			in.putExtra("keepStateMobile", LockManager.isKeepStateMobile());
			in.putExtra("keepStateBluetooth", LockManager.isKeepStateBluetooth());
    		
    		context.startActivity(in);
		}
    	
    	launching = true;
	}
}
