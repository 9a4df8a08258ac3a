/*
 * Posted after the last pass, over the user list, so it both redraws that list and closes the
 * progress dialog, ignoring any exception.
 */
package com.zaldavo.applockplus;

class RefreshLockedListRunnable implements Runnable 
{
	final LockAllRunnable lockTask;
	
	RefreshLockedListRunnable(final LockAllRunnable lockTask) {
		super();
		this.lockTask		=	lockTask;
    }

	public void run() {
		try
		{
			Master.userAdapter.notifyDataSetChanged();
			 Master.settings.dismissProgress();
		}
		catch(Exception e){
		}	
	}
}
