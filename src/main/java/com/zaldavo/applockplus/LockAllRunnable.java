/*
 * Locks or unlocks every entry in the running, switch and user adapters from a worker thread,
 * choosing the direction from the stored allLockStatus preference. After each adapter pass it
 * posts a refresh runnable to the UI thread. It then flips the stored status, posts the matching
 * icon update and starts the guard service.
 */
package com.zaldavo.applockplus;

import android.util.Log;

class LockAllRunnable implements Runnable 
{
	/**
	 * Supplies the activity used for every runOnUiThread post.
	 */
	final ExitDialogListener host;
	
	LockAllRunnable(final ExitDialogListener host) {
		super();
		this.host	=	host;
    }
	
	public void run() 
	{
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		try
		{
			// An unset value reads as 0 and is treated like 1, so the first run locks everything.
			final int lockAllStatus	=	LockManager.prefs.getInt("allLockStatus", 0);
			AppEntry tempEntry;
			String tempPackageName;
			int i;
			for(i	=	0 ; i < Master.runningAdapter.getCount() ; i++)
			{
				tempEntry			=	(AppEntry) Master.runningAdapter.getItem(i);
				tempPackageName		=	tempEntry.getPackageName();
				if(lockAllStatus==0 || lockAllStatus==1)
				{
					tempEntry.setLocked(true);
					Master.settings.protectPackage(Master.context, tempPackageName, false);
				}
				else
				{
					tempEntry.setLocked(false);
					Master.settings.unprotectPackage(Master.context, tempPackageName, false);
				}	
			}
			host.master.runOnUiThread(new RefreshAppListRunnable(this));
			
			// Switch rows are matched by display name: a substring picks one of three boolean
			// preferences. A name matching none only changes its in-memory locked flag.
			for(i	=	0 ; i < Master.switchAdapter.getCount() ; i++)
			{
				tempEntry			=	(AppEntry) Master.switchAdapter.getItem(i);
				tempPackageName		=	tempEntry.getName();
				if(lockAllStatus==0 || lockAllStatus==1)
				{
					tempEntry.setLocked(true);
					if(tempPackageName.contains("WiFi"))
						LockManager.prefsEditor.putBoolean("isNetworkWifiProtected", true).commit();
					else if(tempPackageName.contains("Mobile Network Data"))
						LockManager.prefsEditor.putBoolean("isNetworkMobileProtected", true).commit();
					else  if(tempPackageName.contains("Bluetooth"))
						LockManager.prefsEditor.putBoolean("isBluetoothProtected", true).commit();
				}
				else
				{
					tempEntry.setLocked(false);
					if(tempPackageName.contains("WiFi"))
						LockManager.prefsEditor.putBoolean("isNetworkWifiProtected", false).commit();
					else if(tempPackageName.contains("Mobile Network Data"))
						LockManager.prefsEditor.putBoolean("isNetworkMobileProtected", false).commit();
					else  if(tempPackageName.contains("Bluetooth"))
						LockManager.prefsEditor.putBoolean("isBluetoothProtected", false).commit();
				}	
			}
			host.master.runOnUiThread(new RefreshNetworkListRunnable(this));
			
			for(i	=	0 ; i < Master.userAdapter.getCount() ; i++)
			{
				tempEntry			=	(AppEntry) Master.userAdapter.getItem(i);
				tempPackageName		=	tempEntry.getPackageName();
				if(lockAllStatus==0 || lockAllStatus==1)
				{
					tempEntry.setLocked(true);
					Master.settings.protectPackage(Master.context, tempPackageName, false);
				}
				else
				{
					tempEntry.setLocked(false);
					Master.settings.unprotectPackage(Master.context, tempPackageName, false);
				}	
			}
			host.master.runOnUiThread(new RefreshLockedListRunnable(this));
			
			// Example: status 1 locks all, stores 2 and shows icon state 2; status 2 unlocks all
			// and stores 1. A value outside 0 to 2 unlocks the entries but leaves the status and
			// icon unchanged.
			if(lockAllStatus==0 || lockAllStatus==1)
			{
				LockManager.prefsEditor.putInt("allLockStatus",2);
				LockManager.prefsEditor.commit();
				host.master.runOnUiThread(new SetAllLockedRunnable(this));
			}
			else if(lockAllStatus==2)
			{
				LockManager.prefsEditor.putInt("allLockStatus",1);
				LockManager.prefsEditor.commit();
				host.master.runOnUiThread(new SetAllUnlockedRunnable(this));
			}
			// Started after the preferences are committed, so the service reads the new lock
			// state.
			Master.settings.startGuardService(Master.context);
		}
		catch(Exception e)
		{
			Log.i("AppLock","Error:"+e.getMessage());
			// The progress dialog is dismissed here because a failure can stop
			// RefreshLockedListRunnable from ever being posted.
			Master.settings.dismissProgress();
		}
	}
}
