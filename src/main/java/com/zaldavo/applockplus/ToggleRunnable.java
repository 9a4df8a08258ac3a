package com.zaldavo.applockplus;

import android.view.View;
import android.widget.ToggleButton;

class ToggleRunnable implements Runnable
{
	final ToggleClickListener listener;
	final View view;

	ToggleRunnable(ToggleClickListener listenerVar, View viewVar)
	{
		listener = listenerVar;
		view = viewVar;
	}

	@Override
	public void run()
	{
		final ToggleButton btnToggle = (ToggleButton)view;
		// get actual settings, no need for help variables
		final AppEntry entry = (AppEntry) listener.holder.lockToggle.getTag();
		// update lock setting real-time
		entry.setLocked(btnToggle.isChecked());

		// network service
		if(entry.getType() == 2)
			listener.adapter.applyLock(entry, btnToggle.isChecked());
		else // regular app/process
			listener.adapter.updateLock(entry, btnToggle.isChecked());
	}
}
