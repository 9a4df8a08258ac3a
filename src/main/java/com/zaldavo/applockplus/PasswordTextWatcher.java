package com.zaldavo.applockplus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher {
	final PasswordFragment tmp;
	
	PasswordTextWatcher(PasswordFragment aThis) {
		tmp = aThis;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String pattern = "";
		for (int i = 0; i < tmp.passwordPattern.size(); i++)
			pattern += ((Integer) tmp.passwordPattern.get(i)).toString();

		if (pattern.equals(PasswordFragment.emptyPassword) && PasswordActivity.activity != null) {
			
			// if it's initial login, send to the Master screen
			if(Main.launching) {
				Intent masterIntent = new Intent(tmp.context, Master.class);
				tmp.startActivity(masterIntent);
			} else {
				if(PasswordActivity.isNetworkRequest) {
					if(PasswordActivity.network == 1) {
						LockManager.prefsEditor.putBoolean("keepStateWiFi", true).commit();
						tmp.lockManager.startGuardService(tmp.context);
						
						if(PasswordActivity.changeStateTo == 1) {
							// set wifi state
							tmp.lockManager.setWifiState(tmp.context, true);
						} else if(PasswordActivity.changeStateTo == 2) {
							// set wifi state
							tmp.lockManager.setWifiState(tmp.context, false);
						}
						
					} else if(PasswordActivity.network == 2) {
						LockManager.prefsEditor.putBoolean("keepStateMobile", true).commit();
						tmp.lockManager.startGuardService(tmp.context);
						
						if(PasswordActivity.changeStateTo == 1) {
							// set mobile data state
							try {
								tmp.lockManager.restoreServiceState(tmp.context, true);
							} catch (Exception e) {

							}
						} else if(PasswordActivity.changeStateTo == 2) {
							// set mobile data state
							try {
								tmp.lockManager.restoreServiceState(tmp.context, false);
							} catch (Exception e) {

							}
						}
						
					} else if(PasswordActivity.network == 3) {
						LockManager.prefsEditor.putBoolean("keepStateBluetooth", true).commit();
						tmp.lockManager.startGuardService(tmp.context);
						
						if(PasswordActivity.changeStateTo == 1) {
							// set bluetooth state
							tmp.lockManager.setBluetoothState(true);
						} else if(PasswordActivity.changeStateTo == 2) {
							// set bluetooth state
							tmp.lockManager.setBluetoothState(false);
						}
					} 
					
				} else {
					if (LockManager.prefs.getBoolean("runService", true)) {
						Bundle guardBundle = tmp.lockManager.buildGuardBundle();
						guardBundle.putString("permissionToRunPackage", PasswordFragment.lockedPackageName);
						Intent intent = new Intent(tmp.context, ActiveGuard.class);
						intent.putExtras(guardBundle);
						tmp.context.startService(intent);
					}
				}

			}


			
			
			PasswordActivity.ignorePause = true;
			Main.launching = false;
			PasswordActivity.activity.finish();
			PasswordActivity.activity = null;

		}						

		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
