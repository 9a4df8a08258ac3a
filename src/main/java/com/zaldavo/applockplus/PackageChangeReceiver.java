/*
 * Reacts to a package broadcast only when the "newAppLock" setting is on. In that case it opens
 * MessageDialog with the same action and the bare package name.
 */
package com.zaldavo.applockplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PackageChangeReceiver extends BroadcastReceiver {
 
	@Override
	public void onReceive(Context context, Intent intent) {
		LockManager settings = new LockManager(context);
		// A missing setting counts as off, so the receiver then does nothing.
		boolean isNewAppLockEnabled = settings.briefExitPrefs.getBoolean("newAppLock", false);
		if(isNewAppLockEnabled){
			// Below, the 8-character "package:" prefix is cut from the data string, so
			// "package:com.example.app" becomes "com.example.app".
			String action = intent.getAction();
	        // strip the "package:" scheme prefix
	        String pkgName = intent.getDataString().substring(8);
			Intent messageIntent = new Intent(context, MessageDialog.class);
			// A receiver context is not an activity, so starting an activity from it needs
			// FLAG_ACTIVITY_NEW_TASK.
			messageIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			messageIntent.setAction(action);
			messageIntent.putExtra("packageName", pkgName);
			context.startActivity(messageIntent);
		}
	}
}
