/*
 * Main app-list screen. A background AppLoaderTask loads apps into lists shown in one list view
 * under Advanced, Switch and General headers, and the screen offers lock-all, refresh, settings,
 * rating, about and exit actions. Nearly all state is static, so onCreate must bind the views and
 * set context, settings and instance before reloadApps runs. releaseData drops the lists on
 * destroy, and each pause restarts the guard service and resets lockStatus to 0.
 */
package com.zaldavo.applockplus;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class Master extends android.support.v7.a.v 
{
	/**
	 * At most one loader is kept: reloadApps and releaseData both cancel the current one before
	 * dropping it.
	 */
	private static AppLoaderTask loadTask;
	
	static Master instance;
	static Context context;
	static ListView appsListView;
	
	/**
	 * The running and user lists are recreated by reloadApps before each load; switchItems is
	 * built in setupAdapters.
	 */
	static ArrayList userAppList;
	static ArrayList runningAppList;
	private static ArrayList switchItems;
	
	public static AppListAdapter userAdapter;
	public static AppListAdapter switchAdapter;
	public static AppListAdapter runningAdapter;
	
	static TextView totalAppsText;
	static TextView loadingText;
	static ProgressBar progressBar;
	static ImageButton refreshButton;
	private static ImageButton selectAllButton;
	
	/**
	 * Reset to 0 by closeSettings on every pause.
	 */
	public static int lockStatus;
	/**
	 * Blocks onRefresh and onSelectAll while set. onRefresh sets it and onCreate clears it;
	 * nothing else in this class clears it.
	 */
	static boolean refreshing = false;
	
	/**
	 * Total shown as "Apps : n". reloadApps resets it to 0, and each switch row built by
	 * buildSwitchItems adds 1.
	 */
	static int appCount = 0;
	
	AdView adView;
	
	static LockManager settings;
	
	private void showAbout()
	{
		settings.showAboutDialog(this, "About", "App Lock Plus",
				"\nAuthor: Sam Carter\nEmail: sam.carter@mail.example\n\nIf you like my application, please give me 5-stars and give me a review to support my work and to further improvement.\n\n" +
				"You can contact me at my above email in any app related issues.");
	}
	
	/**
	 * Cancels any running loader, empties the running, user and switch lists and notifies their
	 * adapters, resets the count, then starts a new loader with fresh running and user lists.
	 * switchItems is only cleared here, not rebuilt. Any exception is printed and the screen stays
	 * as it is.
	 */
	private void reloadApps()
	{
		try
		{
			if (loadTask != null)
			{
				loadTask.cancel(true);
				loadTask = null;
			}
			
			if (runningAppList != null)
			{
				runningAppList.clear();
				
				if (runningAdapter != null)
				{
					runningAdapter.notifyDataSetChanged();
				}
			}
			
			if (userAppList != null)
			{
				userAppList.clear();
				
				if(userAdapter != null)
				{
					userAdapter.notifyDataSetChanged();
				}
			}
			
			if (switchItems != null)
			{
				switchItems.clear();
				
				if(switchAdapter != null)
				{
					switchAdapter.notifyDataSetChanged();
				}
			}
			
			appCount = 0;
			
			runningAppList = new ArrayList();
			userAppList = new ArrayList();
			
			loadTask = new AppLoaderTask(new Master());
			loadTask.execute((Void[])null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds the two fixed rows for the WiFi and Bluetooth switches. Each row's locked state is
	 * read from its own preference key and defaults to unlocked, and each row adds 1 to appCount
	 * and rewrites the total label.
	 */
	private static ArrayList buildSwitchItems()
	{
		ArrayList list = new ArrayList();

		Drawable d = context.getResources().getDrawable(R.drawable.ic_action_network_wifi);
		boolean isLocked = LockManager.prefs.getBoolean("isNetworkWifiProtected", false);
		AppEntry entry = new AppEntry(d, "WiFi", "Prevent turning on/off the switch", "android.net.wifi", 2, isLocked);
		list.add(entry);
		appCount ++;
		totalAppsText.setText("Apps : " + appCount);
		
		d = context.getResources().getDrawable(R.drawable.ic_action_bluetooth);
		isLocked = LockManager.prefs.getBoolean("isBluetoothProtected", false);
		entry = new AppEntry(d, "Bluetooth", "Prevent turning on/off the switch", "android.bluetooth", 2, isLocked);
		list.add(entry);
		appCount ++;
		totalAppsText.setText("Apps : " + appCount);
		
		return list;
	}
	
	/**
	 * Uses the static instance as context to restart the guard service, then zeroes lockStatus.
	 */
	private static void closeSettings()
	{
		settings.startGuardService(instance);
		
		lockStatus = 0;
	}
	
	private static View createSectionHeader(String txt)
	{
	    // The section layout's root view must be a MyTextView, or this cast fails.
	    MyTextView tv = (MyTextView) View.inflate(context, R.layout.section, null);
	    tv.setText(txt);
	    
	    return tv;
	}
	
	/**
	 * Types 0 and 1 show the lock-all icon and any other value the unlock-all icon; onResume only
	 * passes 1 or 2.
	 */
	public static void updateLockAllIcon(int type)
	{
		if (type == 0 || type == 1)
		{
			selectAllButton.setImageResource(R.drawable.ic_action_all);
		}
		else
		{
			selectAllButton.setImageResource(R.drawable.ic_action_all_unlock);	
		}
	}
	
	/**
	 * Looks only at the top task. It returns true when that task's top activity belongs to another
	 * package, and false when it belongs to this app or no task is reported.
	 */
	private boolean isAppInForeground(Context context)
	{
		  ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    List< ActivityManager.RunningTaskInfo > taskInfo = am.getRunningTasks(1);
	    
	    boolean isAppRunning = false;
	    
	    if (!taskInfo.isEmpty())
	    {
	        ComponentName componentInfo = taskInfo.get(0).topActivity;
	        if (!componentInfo.getPackageName().equals(context.getPackageName()))
	        {
	        	return true;
	        }
	    }
	    
	    return isAppRunning;
	}
	
	// Gives the loader task access to the private package lookup.
	static boolean listContainsApp(Master master, String pack, ArrayList appList)
	{
		return master.containsApp(pack, appList);
	}
	
	/**
	 * Linear scan that compares package names ignoring case and stops at the first match; an empty
	 * list yields false. Every element must be an AppEntry for the cast to succeed.
	 */
	private boolean containsApp(String pack, ArrayList appList)
    {
    	boolean contains = false;
    	
    	for (int i = 0; i < appList.size(); i++)
    	{
    		AppEntry e = (AppEntry) appList.get(i);
    		if (pack.equalsIgnoreCase(e.getPackageName()))
    		{
    			contains = true;
    			break;
    		}
    	}
    	
    	return contains;
    }
	
	/**
	 * Cancels the loader, then clears and nulls all three lists; adapters and views are left
	 * untouched.
	 */
	public static void releaseData()
	{
		if (loadTask != null)
		{
			loadTask.cancel(true);
			loadTask = null;
		}
		
		if (runningAppList != null)
		{
			runningAppList.clear();
			runningAppList = null;
		}
		
		if (userAppList != null)
		{
			userAppList.clear();
			userAppList = null;
		}
		
		if (switchItems != null)
		{
			switchItems.clear();
			switchItems = null;
		}
	}
	
	private void loadAd()
	{
		try
		{
			// An ad is requested only when the Play services check returns 0, its success code.
			// Any failure is printed and the screen continues without an ad.
			if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == 0)
			{
				adView = (AdView)this.findViewById(R.id.adView);
				AdRequest adRequest = new AdRequest.Builder().build();
				MasterAdListener listener = new MasterAdListener(this);
				adView.setAdListener(listener);
				adView.loadAd(adRequest);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void showFirstTimeDialog()
	{
		try
		{
			// The flag is cleared and committed before the dialog is built, so the notice appears
			// at most once, even if showing it fails.
			boolean firstTime = LockManager.prefs.getBoolean("firstTime", true);
			
			if (firstTime)
			{
				LockManager.prefsEditor.putBoolean("firstTime", false);
				LockManager.prefsEditor.commit();
				
				ContextThemeWrapper ctw = new ContextThemeWrapper(this, R.style.Theme_Dim);
		    	AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		    	Dialog dialog = builder.setTitle("Attention")
		    	.setIcon(android.R.drawable.ic_dialog_alert)
		    	.setMessage("Please note that when you will unlock WiFi or Bluetooth, WiFi or Bluetooth will persist or keep its state " +
		    			"until you lock your device or until screen off." +
		    			"\nThat means, you can change network connection as many time as you desire until display off.")
		    	.setNeutralButton("Ok", null)
		    	.create();
		    	
		    	dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;
		    	dialog.show();
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears LockManager.skipLock if it is set, and finishes in either case.
	 */
	@Override
	public void finish()
	{
		if (LockManager.skipLock)
		{
			LockManager.skipLock = false;
			super.finish();
		}
		else
		{
			super.finish();
		}
	}
	
	/**
	 * Wraps the user and running lists in adapters and builds the switch rows. The headers and
	 * adapters are then passed in the order Advanced, user, Switch, switch, General, running, and
	 * the result becomes the list view's adapter.
	 */
	public void setupAdapters()
	{
		userAdapter = new AppListAdapter(context, userAppList);
		runningAdapter = new AppListAdapter(context, runningAppList);
		
		switchItems = buildSwitchItems();
		switchAdapter = new AppListAdapter(context, switchItems);
		
		com.a.a.a.a s = new com.a.a.a.a();
	    
	    s.a(createSectionHeader("Advanced"), false);
	    s.a(userAdapter);
	    s.a(createSectionHeader("Switch"), false);
	    s.a(switchAdapter);
	    s.a(createSectionHeader("General"), false);
	    s.a(runningAdapter);
	    
	    appsListView.setAdapter(s);
	}
	
	@Override
	public void onBackPressed()
	{
		// exitPrompt defaults to true, so Back shows the exit dialog unless the user has turned
		// the prompt off.
		boolean exitPrompt = settings.briefExitPrefs.getBoolean("exitPrompt", true);
		
		if (exitPrompt)
		{
			settings.showExitDialog(this);
		}
		else
		{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
			// Views, context, settings and instance are assigned before the dialog, reload and ad
			// steps, because the static helpers read them.
			setContentView(R.layout.apps);
			
			selectAllButton = (ImageButton)findViewById(R.id.selectAll);
			refreshButton = (ImageButton)findViewById(R.id.refresh);
			progressBar = (ProgressBar)findViewById(R.id.progressBar);
			totalAppsText = (TextView)findViewById(R.id.totalApps);
			appsListView = (ListView)findViewById(R.id.apps_list_view);
			loadingText = (TextView)findViewById(R.id.loading);
			
			context = this;
			settings = new LockManager(context);
			instance = this;
			
			forceOverflowMenu();
			
			if (h() != null)
			{
				h().b();
				h().a("App Lock Plus");
				h().b(true);
				h().a(true);
			}
			
			// Cleared so a newly created screen accepts refresh and select-all again.
			refreshing = false;
			
			showFirstTimeDialog();
			
			reloadApps();
			
			loadAd();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Uses reflection to set ViewConfiguration's private sHasPermanentMenuKey to false, so the
	 * action bar shows an overflow menu even on devices with a hardware menu key. If the field
	 * does not exist, getDeclaredField throws and the exception is only printed.
	 */
	private void forceOverflowMenu()
	{
		try
		{
		    ViewConfiguration config = ViewConfiguration.get(this);
		    Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
		    if (menuKeyField != null)
		    {
		        menuKeyField.setAccessible(true);
		        menuKeyField.setBoolean(config, false);
		    }
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	
	@Override
	public void onDestroy()
	{
		// Lists and the loader are released before super.onDestroy, followed by a request for
		// garbage collection.
		releaseData();
		
		Runtime.getRuntime().gc();
		
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId())
        {
	        case R.id.action_settings:
	        {
		        Intent intent = new Intent(this, LockSettings.class);
		        startActivity(intent);
		        
		        break;
	        }
	        case R.id.action_rate:
	        {
		        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zaldavo.applockplus"));
	    		startActivity(intent);
	    		
	    		break;
	        }
	        case R.id.action_about:
	        {
	            showAbout();
	            
	            break;
	        }
	        case R.id.action_more_apps:
	        {
	        	startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:%22ZaldaVo%22")));
	        	
	        	break;
	        }
	        case R.id.action_close:
	        {
	        	// Uses the same exit-prompt rule as onBackPressed.
	        	boolean exitPrompt = settings.briefExitPrefs.getBoolean("exitPrompt", true);
	    		
	    		if (exitPrompt)
	    		{
	    			settings.showExitDialog(this);	
	    		}
	    		else
	    		{
	    			finish();
	    		}
	    		
	            break;
	        }
	        case android.R.id.home:
	        {
	            finish();
	            
	            break;
	        }
        }
        
        return true;
	}
	
	@Override
	protected void onUserLeaveHint()
	{
		super.onUserLeaveHint();
	}
	
	/**
	 * Each pause restarts the guard service and resets lockStatus. When isAppInForeground returns
	 * true, the activity finishes and instance is cleared, so later pauses skip this block until
	 * onCreate sets instance again.
	 */
	@Override
	public void onPause()
	{
		if (instance != null)
		{
			closeSettings();
			
			if (isAppInForeground(instance))
			{
				instance.finish();
				instance = null;
			}
		}
		
		super.onPause();
	}
	
	/**
	 * Sets refreshing and disables the refresh button before reloading; neither step is undone in
	 * this class.
	 */
	public void onRefresh(View v)
	{
		if (!refreshing)
		{
			refreshing = true;
			
			if (refreshButton != null)
			{
				refreshButton.setEnabled(false);
			}
			
    		reloadApps();
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		if (LockManager.prefs.getBoolean("runService", true))
        {
            if (h() != null)
            {
            	h().b("Protecting apps");
            }
        }
        else 
        {
        	if (h() != null)
        	{
        		h().b("Service disabled");
        	}
        }
		
		// allLockStatus 0 or 1, with 0 as the default, maps to icon type 1; any other value maps
		// to 2.
		int allStatus = LockManager.prefs.getInt("allLockStatus", 0);
		
		if (allStatus == 0 || allStatus == 1)
		{
			updateLockAllIcon(1);
		}
		else
		{
			updateLockAllIcon(2);
		}
	}
	
	/**
	 * Reads allLockStatus the same way: 0 or 1 offers "Lock All", anything else "Unlock All". One
	 * ExitDialogListener handles both buttons, and nothing happens while a refresh is in progress.
	 */
	public void onSelectAll(View v)
	{
		ExitDialogListener listener = new ExitDialogListener(this);
		
		if (!refreshing)
		{
			String type = "";
			int allStatus = LockManager.prefs.getInt("allLockStatus", 0);
			
			if (allStatus == 0 || allStatus == 1)
			{
				type = "Lock All";
			}
			else
			{
				type = "Unlock All";	
			}
			
			new AlertDialog.Builder(this)
			.setTitle(type)
			.setMessage("Are you sure you want to " + type + "?")
			.setPositiveButton("Yes", listener)
			.setNegativeButton("No", listener)
			.show();
		}
	}
}
