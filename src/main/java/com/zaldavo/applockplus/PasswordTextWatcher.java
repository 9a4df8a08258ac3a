/*
 * Checks the PIN after every change to the password field. The digits in the fragment's
 * passwordPattern are joined into a string and compared with storedPassword, and nothing happens
 * unless they match while PasswordActivity.activity is set. On a match during the first launch it
 * opens Master. For a network request it sets the keep-state flag, starts the guard service and
 * switches the radio. Otherwise it sends ActiveGuard permission to run the locked package. In
 * every case it then finishes and clears the password activity.
 */
package com.zaldavo.applockplus;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;

class PasswordTextWatcher implements TextWatcher {
	final PasswordFragment fragment;
	
	PasswordTextWatcher(PasswordFragment fragmentVar) {
		fragment = fragmentVar;
	}

	@Override
	public void afterTextChanged(Editable s) {
		String pattern = "";
		// Joined the same way as in FinishClickListener: [4, 0, 7] becomes "407".
		for (int i = 0; i < fragment.passwordPattern.size(); i++)
			pattern += ((Integer) fragment.passwordPattern.get(i)).toString();

		// The null check makes a match act once: the first success clears
		// PasswordActivity.activity, so later text changes stop here.
		if (pattern.equals(PasswordFragment.storedPassword) && PasswordActivity.activity != null) {
			
			// if it's initial login, send to the Master screen
			if(Main.launching) {
				Intent masterIntent = new Intent(fragment.context, Master.class);
				fragment.startActivity(masterIntent);
			} else {
				if(PasswordActivity.isNetworkRequest) {
					if(PasswordActivity.network == 1) {
						// The flag is committed before the service starts because buildGuardBundle
						// reads it from prefs, so ActiveGuard receives the value true.
						LockManager.prefsEditor.putBoolean("keepStateWiFi", true).commit();
						fragment.lockManager.startGuardService(fragment.context);
						
						// changeStateTo 1 turns the radio on and 2 turns it off; any other value
						// only updates the flag and the service.
						if(PasswordActivity.changeStateTo == 1) {
							// set wifi state
							fragment.lockManager.setWifiState(fragment.context, true);
						} else if(PasswordActivity.changeStateTo == 2) {
							// set wifi state
							fragment.lockManager.setWifiState(fragment.context, false);
						}
						
					} else if(PasswordActivity.network == 2) {
						LockManager.prefsEditor.putBoolean("keepStateMobile", true).commit();
						fragment.lockManager.startGuardService(fragment.context);
						
						if(PasswordActivity.changeStateTo == 1) {
							// set mobile data state
							try {
								// Any failure from the mobile data toggle is swallowed, so the
								// unlock still completes.
								fragment.lockManager.restoreServiceState(fragment.context, true);
							} catch (Exception e) {

							}
						} else if(PasswordActivity.changeStateTo == 2) {
							// set mobile data state
							try {
								fragment.lockManager.restoreServiceState(fragment.context, false);
							} catch (Exception e) {

							}
						}
						
					} else if(PasswordActivity.network == 3) {
						LockManager.prefsEditor.putBoolean("keepStateBluetooth", true).commit();
						fragment.lockManager.startGuardService(fragment.context);
						
						if(PasswordActivity.changeStateTo == 1) {
							// set bluetooth state
							fragment.lockManager.setBluetoothState(true);
						} else if(PasswordActivity.changeStateTo == 2) {
							// set bluetooth state
							fragment.lockManager.setBluetoothState(false);
						}
					} 
					
				} else {
					// Skipped when runService is false. permissionToRunPackage is added only to
					// this bundle and carries the unlocked package name to ActiveGuard.
					if (LockManager.prefs.getBoolean("runService", true)) {
						Bundle guardBundle = fragment.lockManager.buildGuardBundle();
						guardBundle.putString("permissionToRunPackage", PasswordFragment.lockedPackageName);
						Intent intent = new Intent(fragment.context, ActiveGuard.class);
						intent.putExtras(guardBundle);
						fragment.context.startService(intent);
					}
				}

			}


			
			
			// Runs for every successful match, whichever branch ran above.
			PasswordActivity.ignorePause = true;
			Main.launching = false;
			PasswordActivity.activity.finish();
			PasswordActivity.activity = null;

		}						

		
	}

	/**
	 * Only afterTextChanged does any work.
	 */
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}
}
