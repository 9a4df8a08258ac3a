/*
 * Started by PasswordActivity.lockAndLeave. After 300 ms it polls the top task until
 * PasswordFragment.lockedPackageName leaves the foreground, launches the home screen if it stays,
 * and finally restarts the guard service.
 */
package com.zaldavo.applockplus;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

final class PinHomeRunnable implements Runnable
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
			
			ActivityManager am = (ActivityManager)PasswordActivity.appContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the topmost task is read. An empty list or a null activity throws, and the
			// outer catch swallows it.
			String pkg = am.getRunningTasks(1).get(0).topActivity.getPackageName();
			int count = 0;
			
			// Wait for the locked app to leave the foreground, otherwise fall back to the home screen
			while (pkg != null && pkg.equalsIgnoreCase(PasswordFragment.lockedPackageName))
			{
				pkg = am.getRunningTasks(1).get(0).topActivity.getPackageName();
				
				// The count is checked before the 150 ms sleep. After ten counted passes, about
				// 1.5 s past the first wait, the next pass launches home and breaks, even if the
				// package just re-read is no longer the locked one.
				if (count < 10)
				{
					count++;
				}
				else
				{
					Intent startMain = new Intent();
					startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startMain.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startMain.setAction(Intent.ACTION_MAIN);
					startMain.addCategory(Intent.CATEGORY_HOME);
					PasswordActivity.appContext.startActivity(startMain);
					break;
				}
				
				try
				{
					Thread.sleep(150);
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}		
		}
		catch (Exception e)
		{
			
		}
		
		// Reached after the loop ends, after the break, or after a swallowed Exception, so the
		// guard restarts in each case.
		PasswordActivity.lockManager.startGuardService(PasswordActivity.appContext);
	}
}
