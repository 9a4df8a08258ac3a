/*
 * Activity that reads a package name and action from its starting intent. When the action is
 * package-added and the package is not this app, it asks in a system-alert dialog whether to lock
 * the new app; in every other case it finishes at once. Both dialog buttons go to one
 * MessageDialogClickListener built with this activity, the application context and the package
 * name.
 */
package com.zaldavo.applockplus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.WindowManager;

public class MessageDialog extends Activity
{
	LockManager settings;
	
	/**
	 * Falls back to the package name only when getApplicationInfo returns null. An unknown package
	 * throws NameNotFoundException, which handlePackageEvent catches before finishing. The context
	 * argument is unused; the lookup goes through the application context's package manager.
	 */
	private String getAppLabel(Context context, String packageName) throws PackageManager.NameNotFoundException
	{
		PackageManager packageManager = this.getApplicationContext().getPackageManager();
    	ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, 0);
    	
    	return (String) (applicationInfo != null ? packageManager.getApplicationLabel(applicationInfo) : packageName);
	}
	
	@SuppressLint("InlinedApi")
	private void handlePackageEvent(Context context, Intent intent)
    {
    	String action = intent.getAction();
    	String packageNameStr = intent.getStringExtra("packageName");
    	
    	if (!packageNameStr.equalsIgnoreCase("com.zaldavo.applockplus"))
    	{
    		if (action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED))
    		{
    			try
    			{
    				MessageDialogClickListener listener = new MessageDialogClickListener(this, context, packageNameStr);
    				
    				Context themedContext = null;
    				
    				// Uses a Holo light dialog theme on Honeycomb and later, and a light no-title
    				// theme on older versions.
    				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
    				{
    					themedContext = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
    				}
    				else
    				{
    					themedContext = new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
    				}
    				
    				String appName = getAppLabel(context, packageNameStr);
    				
    				AlertDialog.Builder builder = new AlertDialog.Builder(themedContext);
					AlertDialog alertDialog = builder
					.setTitle("AppLock")
					.setIcon(R.drawable.ic_launcher)
					.setMessage("Do you want to lock '" + appName + "' ?")
					.setPositiveButton("Ok", listener)
					.setNegativeButton("Cancel", listener)
					.create();
					
					// TYPE_SYSTEM_ALERT lets the dialog appear above other apps and needs the
					// system-alert-window permission. Clearing the dim flag and setting
					// not-touch-modal let touches outside the dialog reach the windows behind it.
					alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
					alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
					alertDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, 
							WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
					
					alertDialog.show();
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    				
    				this.finish();
    			}
    		}
    		else
    		{
    			this.finish();
    		}
    	}
    	else
    	{
    		this.finish();
    	}
    }
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The application context, not the activity, is handed on for theming and for the click
		// listener.
		Context context = this.getApplicationContext();
		
		settings = new LockManager(this);
		
		handlePackageEvent(context, this.getIntent());
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
}
