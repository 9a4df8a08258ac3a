/*
 * Turns a list of AppEntry objects into rows with an icon, a title, a summary and a lock toggle,
 * and saves toggle changes to shared preferences. getView reuses each row's AppViewHolder through
 * the view tag and stores the row's entry as the toggle's tag. Entries of types other than 0 and 2
 * show defaultIcon until an IconLoadTask or PooledIconLoadTask loads the real icon and caches it.
 * A toggle click goes through ToggleClickListener and ToggleRunnable to applyLock for network
 * entries (type 2) or to updateLock for apps. Both write through LockManager's static editor and
 * then call startGuardService.
 */
package com.zaldavo.applockplus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AppListAdapter extends BaseAdapter
{
	Context context;
    /**
     * Raw list of AppEntry objects, indexed directly by list position; the icon tasks also read it
     * by position, so it must not be reordered while a load is running.
     */
    ArrayList entries;
    LockManager helper;
    public static boolean isDirty = false;
    public static boolean isBusy = false;
    public static int sortMode = 0;
    /**
     * Placeholder icon from LockManager: getView shows it while an icon loads, and the icon tasks
     * return it when loading fails.
     */
    public Drawable defaultIcon;
	
	public AppListAdapter(Context contextVar, ArrayList listEntries)
	{
		context = contextVar;
		entries = listEntries;
		helper = new LockManager(context);
		defaultIcon = helper.getDefaultIcon(context);
	}
	
	@Override
	public int getCount() 
	{
		return entries.size();
	}

	@Override
	public Object getItem(int pos) 
	{
		return entries.get(pos);
	}

	@Override
	public long getItemId(int pos)
	{
		return pos;
	}
	
	/**
	 * Linear scan that returns every position whose package name matches, ignoring case, so an app
	 * listed more than once gets all its rows; for example, entries "com.x", "com.y", "COM.X" with
	 * target "com.x" give [0, 2], and no match gives an empty list.
	 */
	private List indicesForPackage(String targetPkg)
	{
		List pkgIndices = new ArrayList<Integer>();

		for (int i = 0; i < entries.size(); i++)
		{
			if (targetPkg.equalsIgnoreCase(((AppEntry)entries.get(i)).getPackageName()))
				pkgIndices.add(i);
		}

		return pkgIndices;
	}
	
	/**
	 * Marks the view as pressed and plays btn_animation; ToggleClickListener calls this before it
	 * posts the lock change 100 ms later.
	 */
	void animatePress(View v)
	{
		// animate
		v.setPressed(true);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.btn_animation); 
		v.startAnimation(animation);
	}
	
	// saves the actual lock status to settings
	final void applyLock(AppEntry entry, boolean isChecked)
	{
    	// Only the three network package names map to preference keys (WiFi, mobile, Bluetooth);
    	// any other package writes nothing, but it still shows the toast and restarts the service.
    	String toastMode = "Unlocked: ";
    	
    	if (isChecked)
    		toastMode = "Locked: ";
    	
    	if (entry.getPackageName().equalsIgnoreCase("android.net.wifi"))
    	{
    		if(isChecked)
	    		LockManager.prefsEditor.putBoolean("isNetworkWifiProtected", true).commit();
	    	else
	    		LockManager.prefsEditor.putBoolean("isNetworkWifiProtected", false).commit();
    		
    		toastMode += "WiFi";
    	}
    	else if (entry.getPackageName().equalsIgnoreCase("android.mobile")) 
    	{
    		if(isChecked)
	    		LockManager.prefsEditor.putBoolean("isNetworkMobileProtected", true).commit();
	    	else
	    		LockManager.prefsEditor.putBoolean("isNetworkMobileProtected", false).commit();
    		
    		toastMode += "Mobile";
    	}
    	else if (entry.getPackageName().equalsIgnoreCase("android.bluetooth")) 
    	{
    		if(isChecked)
	    		LockManager.prefsEditor.putBoolean("isBluetoothProtected", true).commit();
	    	else
	    		LockManager.prefsEditor.putBoolean("isBluetoothProtected", false).commit();
    		
    		toastMode += "Bluetooth";
    	}
    	
    	// notify user
    	Toast.makeText(context, toastMode, Toast.LENGTH_SHORT).show();
    	
    	// The guard service is restarted so that it runs with the flag just committed.
    	helper.startGuardService(context);
	}
	
	// save the actual lock status to settings
	final void updateLock(AppEntry entry, boolean isChecked)
	{
		try 
		{
			// Counts the names already added to the toast, so that the first name gets no ", "
			// prefix.
			int namesAdded = 0; // for the appName text in toast
			JSONObject protectedPackages = new JSONObject();
			String appName = entry.getPackageName();
			int type = entry.getType();
			
			// load the saved protected packages
			String jsonPref = LockManager.prefs.getString("protectedPackages", "{}");
			// The "{}" default covers a missing key; a stored empty string skips parsing and
			// leaves an empty object, so the save then replaces the list with only this package.
			if (!jsonPref.equalsIgnoreCase(""))
				protectedPackages = new JSONObject(jsonPref);	
		    
			String toastMode = "Unlocked: ";
	    	
	    	if (isChecked)
	    		toastMode = "Locked: ";
			
			// Every row with this package is updated, so duplicate rows stay in step; with two
			// matching rows named "Mail", locking gives the toast "Locked: Mail, Mail".
			List entryIndices = indicesForPackage(appName);
			
			for (Iterator pkgI = entryIndices.iterator(); pkgI.hasNext(); )
			{
				int i = (Integer) pkgI.next();

				((AppEntry)entries.get(i)).setLocked(isChecked);
				
				// The clicked entry's type picks which list Master refreshes: type 0 refreshes
				// userAdapter, any other type refreshes runningAdapter.
				if (type == 0)
					Master.userAdapter.notifyDataSetChanged();
				else
					Master.runningAdapter.notifyDataSetChanged();
				
				// save the entry to the temp JSONObject
				if(isChecked)
		    		protectedPackages.put(appName, appName);
				// remove if the unlock is hit
		    	else
		    	{
		    		// On unlock, the package key is dropped; the allLockStatus write below is
		    		// committed on each pass, so it runs once for every matching row.
		    		protectedPackages.remove(appName);
		    		
		    		// lock all is no longer on
		        	LockManager.prefsEditor.putInt("allLockStatus", 1);
		        	LockManager.prefsEditor.commit();
		        	Master.updateLockAllIcon(1);
		    	}
		    	
		    	if (namesAdded == 0) {
		    		toastMode = toastMode + ((AppEntry)entries.get(i)).getName();
		    		namesAdded++;
		    	}
		    	else
		    		toastMode = toastMode+", "+((AppEntry)entries.get(i)).getName();
			}

	    	// save the protected packages to settings
	    	String jsonText = protectedPackages.toString();
	    	// The whole object replaces the stored string; each key and value is the package name,
	    	// so locking an already stored package overwrites the same key and adds no duplicate.
	    	LockManager.prefsEditor.putString("protectedPackages", jsonText).commit();
	    	// update service settings
	    	helper.startGuardService(context);
	    	
			Toast.makeText(context, toastMode, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) 
		{
			// A parse failure of the stored JSON happens before the loop, so no entry, preference
			// or toast changes in that case.
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	@SuppressLint("InflateParams")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public View getView(int pos, View v, ViewGroup parent) 
	{
		AppViewHolder holder = null;
		
		try 
		{
			// On a recycled row the toggle's tag must be pointed at this position's entry, because
			// ToggleRunnable reads the entry from the tag and not from a position.
			if(v != null)
			{
				holder = (AppViewHolder) v.getTag();
				holder.lockToggle.setTag(entries.get(pos));
			}
			else
			{
				LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated with no parent, so the layout params of the item's root are not applied
				// from the list.
				v = vi.inflate(R.layout.apps_list_item, null);

				holder = new AppViewHolder();
				holder.icon = (ImageView) v.findViewById(R.id.icon);
				holder.title = (TextView) v.findViewById(R.id.title);
				holder.tag = (TextView) v.findViewById(R.id.tag);

				holder.lockToggle = (ToggleButton) v.findViewById(R.id.lockUnlockImage);
				holder.lockToggle.setBackgroundResource(R.drawable.toggle);
				// One listener per row view, bound to its holder; it stays correct after recycling
				// because it reads the toggle's tag when the click happens.
				holder.lockToggle.setOnClickListener(new ToggleClickListener(this, holder));
				
				v.setTag(holder); // recycling performed here
				holder.lockToggle.setTag(entries.get(pos));
			}

			// Records which position this holder now shows; an icon task sets its image only if
			// this still equals the task's own position, so a late icon for a recycled row is
			// dropped.
			holder.position = pos;
			holder.title.setText(((AppEntry)entries.get(pos)).getName());
			holder.tag.setText(((AppEntry)entries.get(pos)).getSummary());
			holder.type = ((AppEntry)entries.get(pos)).getType();

			// types 0 and 2 carry their icon, others load it in the background
			if(((AppEntry)entries.get(pos)).getType() == 0 || ((AppEntry)entries.get(pos)).getType() == 2)
				holder.icon.setImageDrawable((Drawable) ((AppEntry)entries.get(pos)).getIcon());
			else
			{
				// Non-null once an icon task has loaded and cached the icon in the entry, so
				// scrolling back shows it without a new load.
				Drawable icon = (Drawable) ((AppEntry)entries.get(pos)).getIcon();
				if (icon == null) 
				{
					holder.icon.setImageDrawable(defaultIcon);

					// Before Honeycomb, execute is used; from Honeycomb on, THREAD_POOL_EXECUTOR
					// lets several rows load icons in parallel instead of one after another.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
						new IconLoadTask(this, pos).execute(holder);
					else
						new PooledIconLoadTask(this, pos).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, holder);
				} 
				else 
				{
					holder.icon.setImageDrawable(icon);
				}
			}
				
			// setChecked does not fire the OnClickListener, so restoring the saved state here
			// writes no preferences.
			holder.lockToggle.setChecked(((AppEntry)entries.get(pos)).isLocked());

			return v;
		} 
		catch (Exception e) 
		{
			// After a failure, the view as it stands at that point is returned; it is null if the
			// row could not be inflated.
			e.printStackTrace();
		}

		return v;
	}
}
