/*
 * Started from PasswordActivity.onPause. After a one-second wait at urgent-display priority, it
 * kills the background process of PasswordFragment.lockedPackageName through PasswordActivity's
 * static LockManager and context. An interrupt only shortens the wait.
 */
package com.zaldavo.applockplus;

import android.os.Process;

class DelayedLockRunnable implements Runnable
{
	final PasswordActivity activity;
	
	DelayedLockRunnable(PasswordActivity activity)
	{
		this.activity = activity;
	}
	
	@Override
	public void run()
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
		
		try 
		{
			Thread.sleep(1000);
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		
		PasswordActivity.lockManager.killBackgroundProcess(PasswordActivity.appContext, PasswordFragment.lockedPackageName);
	}
}
