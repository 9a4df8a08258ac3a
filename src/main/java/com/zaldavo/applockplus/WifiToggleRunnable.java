/*
 * Runnable that LockManager.setWifiState posts to the main looper; when it runs, it turns Wi-Fi on
 * or off through WifiManager using the captured state.
 */
package com.zaldavo.applockplus;

import android.content.Context;
import android.net.wifi.WifiManager;

class WifiToggleRunnable implements Runnable {	
	final LockManager owner;
	final Context context;
	final boolean state;
	
	WifiToggleRunnable(LockManager ownerVar, Context context, boolean state) {
		owner = ownerVar;
		this.context = context;
		this.state = state;
	}

	@Override
	public void run() {
		WifiManager wifiManager = (WifiManager)  context.getSystemService(Context.WIFI_SERVICE);
		wifiManager.setWifiEnabled(state);

	}

}
