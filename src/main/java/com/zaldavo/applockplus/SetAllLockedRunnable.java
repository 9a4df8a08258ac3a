/*
 * Posted once allLockStatus is stored as 2, so the lock-all icon shows state 2 to match.
 */
package com.zaldavo.applockplus;

class SetAllLockedRunnable implements Runnable 
{
	final LockAllRunnable lockTask;
	
	SetAllLockedRunnable(final LockAllRunnable lockTask) {
		super();
		this.lockTask		=	lockTask;
    }

	public void run() {
		Master.updateLockAllIcon(2);
	}
}
