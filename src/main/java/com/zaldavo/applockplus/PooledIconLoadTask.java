package com.zaldavo.applockplus;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

/**
 * Same loading as IconLoadTask, but started on the thread pool executor from API 11.
 */
class PooledIconLoadTask extends AsyncTask<AppViewHolder, String, Drawable>
{

	final AppListAdapter adapter;
	private AppViewHolder holder;
    final int position;
	
	PooledIconLoadTask(AppListAdapter adapterVar, int position)
	{
		adapter = adapterVar;
		this.position = position;
	}

	protected Drawable loadIcon(AppViewHolder... holders) 
    {
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
    	Drawable icon;
        // Only the first holder passed in is used.
        this.holder = holders[0];

        try 
        {
            icon = adapter.helper.getActivityIcon(adapter.context, ((AppEntry)adapter.entries.get(position)).getPackageName(), ((AppEntry)adapter.entries.get(position)).getIconPath());
            ((AppEntry)adapter.entries.get(position)).setIcon(icon); // set for caching
		} 
		catch (Exception e) 
		{
			// On failure nothing is cached, so the row retries on its next bind.
			icon = adapter.defaultIcon;
		}
    	
    	return icon;
    }

	protected void showIcon(Drawable icon)
	{
        super.onPostExecute(icon);
        
        // Draws only if the recycled holder still shows the position this task loaded.
        if(holder.position == position) // update icon in case of recycling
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
