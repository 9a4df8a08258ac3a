package com.zaldavo.applockplus;

import android.content.Context;
import android.net.wifi.WifiManager;

class WifiToggleRunnable implements Runnable {	
	final LockManager tmp;
	final Context context;
	final boolean state;
	
	WifiToggleRunnable(LockManager aThis, Context context, boolean state) {
		tmp = aThis;
		this.context = context;
		this.state = state;
	}

	@Override
	public void run() {
		WifiManager wiFiManager = (WifiManager)  context.getSystemService(Context.WIFI_SERVICE);
		wiFiManager.setWifiEnabled(state);

	}

}
