/*
 * Waits for MyLockPatternActivity.packageToActive to leave the foreground, falls back to launching
 * the home screen, and then restarts the guard service through MyLockPatternActivity's static
 * context and LockManager.
 */
package com.zaldavo.applockplus;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

final class LockPatternHomeRunnable implements Runnable
{
	@Override
	public void run()
	{
		Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
		
		try
		{
			try 
			{
				Thread.sleep(300);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
			
			ActivityManager am = (ActivityManager)MyLockPatternActivity.appContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the topmost task is read. An empty list or a null activity throws, and the
			// outer catch swallows it.
			String pkg = am.getRunningTasks(1).get(0).topActivity.getPackageName();
			int count = 0;
			
			// Wait for the locked app to leave the foreground, otherwise fall back to the home screen
			while (pkg != null && pkg.equalsIgnoreCase(MyLockPatternActivity.packageToActive))
			{
				pkg = am.getRunningTasks(1).get(0).topActivity.getPackageName();
				
				// Sleeps happen only while count is below 10, so there are ten 150 ms polls, about
				// 1.5 s after the first 300 ms. On the next pass home is launched and the loop
				// breaks, without checking the package just re-read.
				if (count < 10)
				{
					count++;
					
					try
					{
						Thread.sleep(150);
					}
					catch (InterruptedException e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					Intent startMain = new Intent();
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startMain.setAction(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					MyLockPatternActivity.appContext.startActivity(startMain);
					break;
				}
			}		
		}
		catch (Exception e)
		{
			
		}
		
		// Reached after the loop ends, after the break, or after a swallowed Exception, so the
		// guard restarts in each case.
		MyLockPatternActivity.lockManager.startGuardService(MyLockPatternActivity.appContext);
	}
}
