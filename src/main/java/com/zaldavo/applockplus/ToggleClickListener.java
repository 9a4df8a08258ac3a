/*
 * Plays the press animation on the toggle, then posts a ToggleRunnable to the view's queue 100 ms
 * later to apply the new lock state.
 */
package com.zaldavo.applockplus;

import android.view.View;

class ToggleClickListener implements View.OnClickListener
{
	final AppListAdapter adapter;
	final AppViewHolder holder;

	ToggleClickListener(AppListAdapter adapterVar, AppViewHolder holderVar)
	{
		adapter = adapterVar;
		holder = holderVar;
	}

	@Override
	public void onClick(View v)
	{
		adapter.animatePress(v);
		// The delay lets the animation start before the preference writes and the toast run on the
		// same UI thread.
		v.postDelayed(new ToggleRunnable(this, v),100);
	}
}
