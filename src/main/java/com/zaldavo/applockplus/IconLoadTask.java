/*
 * Loads one list row's icon in the background and shows it when it is done. doInBackground asks
 * LockManager.getActivityIcon for the icon, using the entry's package name and icon path, and
 * caches the result in the AppEntry so that getView does not load it again. onPostExecute sets the
 * image only if the holder still shows the task's position. getView uses this class with plain
 * execute before Honeycomb.
 */
package com.zaldavo.applockplus;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

class IconLoadTask extends AsyncTask<AppViewHolder, String, Drawable> 
{
    final AppListAdapter adapter;
    private AppViewHolder holder;
    final int position;

    IconLoadTask(AppListAdapter adapterVar, int position)
    {
        adapter = adapterVar;
        this.position = position;
    }

    protected Drawable loadIcon(AppViewHolder... holders) 
    {
		// The worker thread is raised to maximum priority so that icons appear sooner while the
		// list scrolls.
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    	Drawable icon;
    	this.holder = holders[0];

        try 
		{
            icon = adapter.helper.getActivityIcon(adapter.context, ((AppEntry)adapter.entries.get(position)).getPackageName(), ((AppEntry)adapter.entries.get(position)).getIconPath());
            ((AppEntry)adapter.entries.get(position)).setIcon(icon); // set for caching
		} 
		catch (Exception e) 
		{
			// On failure the placeholder is returned but not cached, so the next getView for this
			// row tries the load again.
			icon = adapter.defaultIcon;
		}
    	
    	return icon;
    }

	protected void showIcon(Drawable icon)
	{
        super.onPostExecute(icon);
        
        // update icon in case of recycling
        if(holder.position == position)
			holder.icon.setImageDrawable(icon);
    }

	@Override
	protected Drawable doInBackground(AppViewHolder[] holders)
	{
		return loadIcon(holders);
	}

	@Override
	protected void onPostExecute(Drawable icon)
	{
		showIcon(icon);
	}

  }
