/*
 * Posted to the UI thread after LockAllRunnable's first pass so the running-apps list redraws the
 * changed lock flags.
 */
package com.zaldavo.applockplus;

class RefreshAppListRunnable implements Runnable 
{
	final LockAllRunnable lockTask;
	
	RefreshAppListRunnable(final LockAllRunnable lockTask) {
		super();
		this.lockTask		=	lockTask;
    }

	public void run() {
		Master.runningAdapter.notifyDataSetChanged();
	}
}
