/*
 * Posted once allLockStatus is stored as 1, so the lock-all icon shows state 1 to match.
 */
package com.zaldavo.applockplus;

class SetAllUnlockedRunnable implements Runnable 
{
	final LockAllRunnable lockTask;
	
	SetAllUnlockedRunnable(final LockAllRunnable lockTask) {
		super();
		this.lockTask		=	lockTask;
    }

	public void run() {
		Master.updateLockAllIcon(1);
	}
}
