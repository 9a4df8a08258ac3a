/*
 * Waits one second at urgent-display priority, then kills the given package's background process
 * through MyLockPatternActivity's static LockManager and context. An interrupted sleep is logged,
 * and the kill still happens.
 */
package com.zaldavo.applockplus;

import android.os.Process;

final class DelayedUnlockRunnable implements Runnable
{
	final String packageName;
	
	DelayedUnlockRunnable(String packageName)
	{
		this.packageName = packageName;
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
		
		MyLockPatternActivity.lockManager.killBackgroundProcess(MyLockPatternActivity.appContext, packageName);
	}
}
