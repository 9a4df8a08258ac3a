/*
 * Redraws the switch list on the UI thread after LockAllRunnable's second pass, quietly ignoring
 * any exception.
 */
package com.zaldavo.applockplus;

class RefreshNetworkListRunnable implements Runnable 
{
	final LockAllRunnable lockTask;
	
	RefreshNetworkListRunnable(final LockAllRunnable lockTask) {
		super();
		this.lockTask		=	lockTask;
    }

	public void run() {
		try
		{
			Master.switchAdapter.notifyDataSetChanged();
		}
		catch(Exception e){
		}
	}
}
