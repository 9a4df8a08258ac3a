/*
 * Queries the package manager for every activity that answers the main launcher intent and sorts
 * them by display name, off the UI thread. It then fills Master's shared static lists with
 * AppEntry rows, counting them in Master.appCount. onPreExecute shows the progress bar and loading
 * text and disables refresh. Each added row publishes the running count to the UI. onPostExecute
 * hides the indicators, builds the adapters through master.setupAdapters and re-enables refresh.
 */
package com.zaldavo.applockplus;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import java.util.Collections;
import java.util.List;

/**
 * Loads launcher apps into Master.runningAppList and Master.userAppList off the UI thread and shows a
 * running count.
 */
class AppLoaderTask	extends	AsyncTask<Void, Integer,Void> 
{
	/**
	 * Activity whose setupAdapters call turns the filled lists into adapters once loading ends;
	 * also passed to Master.listContainsApp.
	 */
	final Master master;
	
	AppLoaderTask(final Master master) 
	{
		super();
		this.master	=	master;
	}
	
	/**
	 * Runs on the background thread through doInBackground and always returns null. An exception
	 * ends the loop early and is printed, but rows added before it stay in the shared lists.
	 */
	protected Void loadInstalledApps(final Void... params)
	{
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		try
		{
			PackageManager 				packageManager;
			Intent 						mainIntent;
			List<ResolveInfo> 			list;
			
			packageManager 	= 	Master.context.getPackageManager();
			mainIntent 		= 	new Intent(Intent.ACTION_MAIN, null);
			mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			list 			= 	packageManager.queryIntentActivities(mainIntent, 0);
			// Sorting here is what makes both lists come out in alphabetical label order, since
			// rows are appended in loop order.
			Collections.sort(list, new ResolveInfo.DisplayNameComparator(packageManager));
			
			final int count	=	list.size();
			String 		tempLabel;
			String 		tempPackageName;
			String 		tempActivityName;
			String 		tempSummary;
			ResolveInfo tempinfo;
			final String homePackage		=   Master.settings.getHomePackage(Master.context);
			
			for (int i=0; i<count; i++) 
			{
				tempinfo 		 	= 	list.get(i);
				tempPackageName		=	tempinfo.activityInfo.applicationInfo.packageName;
				// The home launcher package is skipped, case-insensitively, so the launcher itself
				// never becomes a lockable row.
				if(tempPackageName.equalsIgnoreCase(homePackage))
					continue;
				tempLabel 		 	=   (String) tempinfo.loadLabel(packageManager);
				tempActivityName 	= 	tempinfo.activityInfo.name;
				tempSummary 	 	= 	Master.settings.getAppType(tempinfo);
				
				// This app's own package gets no row and publishes no progress.
				if(!tempPackageName.equalsIgnoreCase("com.zaldavo.applockplus"))
				{
					// A launcher label of "phone" in any case adds two extra type-0 rows first:
					// Install/Uninstall, keyed to the package installer with a fixed icon, and
					// Incoming Call, keyed to "call.incoming" with the phone's icon. The phone
					// activity itself then still passes through the branch below, so appCount
					// rises by 3 for it.
					if(tempLabel.equalsIgnoreCase("phone"))
					{
						BitmapDrawable	bitmapDrawable	=	LockManager.scaleIcon(Master.context, Master.context.getResources().getDrawable(R.drawable.more_apps_icon));
						
						final boolean isLocked		=	Master.settings.isPackageProtected("com.android.packageinstaller");
						Master.userAppList.add(new AppEntry(bitmapDrawable, "Install/Uninstall", "prevent installing or uninstalling application", "com.android.packageinstaller", 0, isLocked));
						Master.appCount++;	
						
						bitmapDrawable	=	LockManager.scaleIcon(Master.context, tempinfo.loadIcon(packageManager));
						
						final boolean isIncomingLocked		=	Master.settings.isPackageProtected("call.incoming");
						Master.userAppList.add(new AppEntry(bitmapDrawable, "Incoming Call", "prevent others from taking incoming calls", "call.incoming", 0, isIncomingLocked));
						Master.appCount++;	
					}
					
					// These two packages go to userAppList with fixed summaries instead of
					// runningAppList. listContainsApp keeps a package that has several launcher
					// activities from being added twice.
					if(tempPackageName.equalsIgnoreCase("com.android.settings")	||	tempPackageName.equalsIgnoreCase("com.android.vending"))
					{
						if(!Master.listContainsApp(master, tempPackageName, Master.userAppList))
						{
							if(tempPackageName.equalsIgnoreCase("com.android.settings"))
								tempSummary		=	"Prevent force-stop or uninsalling application from system settings";
							else if(tempPackageName.equalsIgnoreCase("com.android.vending"))
								tempSummary		=	"Prevent installing or uninstalling application";
							final BitmapDrawable	bitmapDrawable	=	LockManager.scaleIcon(Master.context, tempinfo.loadIcon(packageManager));
							
							final boolean isLocked		=	Master.settings.isPackageProtected(tempPackageName);
							Master.userAppList.add(new AppEntry(bitmapDrawable, tempLabel, tempSummary, tempPackageName, 0, isLocked));
							Master.appCount++;
						}
					}
					else
					{
						final boolean isLocked		=	Master.settings.isPackageProtected(tempPackageName);
						// Ordinary apps use type 1 and go to runningAppList; special entries use
						// type 0 and go to userAppList.
						Master.runningAppList.add(new AppEntry(tempLabel, tempSummary, tempPackageName, tempActivityName, 1, isLocked));
						Master.appCount++;
					}
					// Published once per kept activity, so the shown count can jump by 3 after the
					// phone row.
					publishProgress(Master.appCount);
				}
			}	
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
        return null;		
	}
	
	/**
	 * Runs on the UI thread. The indicators are hidden before the try, so they disappear even if
	 * setupAdapters throws, though refreshing then stays true and the button stays disabled.
	 */
	protected void finishLoading(Void result)
	{
		super.onPostExecute(result);
		Master.progressBar.setVisibility(View.GONE);
		Master.loadingText.setVisibility(View.GONE);
		try
		{
			master.setupAdapters();
			Master.refreshing	=	false;
			if(Master.refreshButton!=null)
			{
				Master.refreshButton.setEnabled(true);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	protected void showProgress(Integer... progress)
	{
		super.onProgressUpdate(progress);
		// progress[0] is appCount at publish time, e.g. 12 shows "Apps : 12".
		Master.totalAppsText.setText("Apps : "+progress[0]);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		return loadInstalledApps(params);
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		finishLoading(result);
	}
	
	@Override
	protected void onPreExecute()
	{
		// Marks a refresh in progress and disables the refresh button until finishLoading clears
		// it.
		super.onPreExecute();
		Master.progressBar.setVisibility(View.VISIBLE);
		Master.loadingText.setVisibility(View.VISIBLE);
		Master.refreshing	=	true;
		if(Master.refreshButton!=null)
		{
			Master.refreshButton.setEnabled(false);
		}
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress)
	{
		showProgress(progress);
	}
}
