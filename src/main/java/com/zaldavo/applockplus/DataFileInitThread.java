/*
 * Passes the absolute path of MyApplication.daemonName inside the app's files directory to
 * MyApplication.runShellCommands, on a separate thread rather than the caller's.
 */
package com.zaldavo.applockplus;

import android.content.Context;

class DataFileInitThread extends Thread
{
	final MyApplication application;
	final Context context;
	
	DataFileInitThread(MyApplication application, Context context)
	{
		this.application = application;
		this.context = context;
	}
	
	@Override
	public void run()
	{
		MyApplication.runShellCommands(context.getApplicationContext().getFilesDir().getAbsolutePath() + "/" + MyApplication.daemonName);
	}
}
