/*
 * Unlock screen for two kinds of request read from the launching Intent: changing a network radio,
 * marked by a "network" extra, or opening a locked app. The constructor copies the request into
 * static fields of PasswordActivity and of this class, and updates the keep-state preference
 * flags. onCreateView finishes any open pattern screens and inflates the PIN layout. It then wires
 * a PinKeypad and a PasswordTextWatcher, which checks each entry against storedPassword. The
 * pattern button sends the same request to MyLockPatternActivity.
 */
package com.zaldavo.applockplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.haibison.android.lockpattern.LockPatternActivity;

import java.util.ArrayList;
import java.util.List;

public class PasswordFragment extends Fragment {
	private MyEditText passwordField;
	private View rootView;
	Context context;
	LockManager lockManager;
	private String appName; 
	private Bitmap appIcon;
	/**
	 * Static so that PasswordTextWatcher can read the locked package after a correct PIN; only app
	 * requests set them.
	 */
	public static String lockedPackageName, lockedClassName;
	/**
	 * The value PasswordTextWatcher compares against, in the same joined-digit form that
	 * FinishClickListener stores.
	 */
	static String storedPassword = "";
	/**
	 * Digit list shared by PinKeypad and PasswordTextWatcher; it stays null until
	 * setupPasswordInput runs.
	 */
	List passwordPattern = null;
	
	/**
	 * The framework uses the empty constructor when it re-creates the fragment; that path leaves
	 * context, lockManager and the request fields unset.
	 */
	public PasswordFragment() {}
	
	@SuppressLint("ValidFragment")
	public PasswordFragment(Context context, LockManager lockManager, Intent intent) {
		this.context = context;

		this.lockManager = lockManager;
		
		// The network extra selects the request type: 1 is Wi-Fi, 2 is mobile data and 3 is
		// Bluetooth.
		if (intent.hasExtra("network")) {
			
			// first get the network
			PasswordActivity.network = intent.getIntExtra("network", 0);
			
			this.appName = intent.getStringExtra("packageToActivateName");
			this.appIcon = intent.getParcelableExtra("packageToActivateIcon");
			
			// Defaults to 2. PasswordTextWatcher treats 1 as turning the radio on and 2 as turning
			// it off.
			PasswordActivity.changeStateTo = intent.getIntExtra("changeStateTo", 2);
			
			// mark this as a network state request
			PasswordActivity.isNetworkRequest = true;
			
			// The matching keep-state flag is cleared here, so it stays false unless a correct PIN
			// sets it back to true in PasswordTextWatcher.
			if(PasswordActivity.network == 1) {
				// reset the Wi-Fi keep-state flag
				LockManager.prefsEditor.putBoolean("keepStateWiFi", false).commit();
			} else if(PasswordActivity.network == 2) {
				// reset the mobile data keep-state flag
				LockManager.prefsEditor.putBoolean("keepStateMobile", false).commit();

				
			}  else if(PasswordActivity.network == 3) {
				// reset the bluetooth keep-state flag
				LockManager.prefsEditor.putBoolean("keepStateBluetooth", false).commit();
				
			}
		} else {
			lockedPackageName = intent.getStringExtra("packageToActive");
			lockedClassName = intent.getStringExtra("className");

			this.appName = intent.getStringExtra("packageToActivateName");
			this.appIcon = intent.getParcelableExtra("packageToActivateIcon");
			// For app requests, each keep-state flag is copied only when the Intent carries it; a
			// missing extra leaves the stored value as it is.
			if(intent.hasExtra("keepStateWiFi")) {
				boolean keepState = intent.getBooleanExtra("keepStateWiFi", false);
				LockManager.prefsEditor.putBoolean("keepStateWiFi", keepState).commit();
			}
			if(intent.hasExtra("keepStateMobile")) {
				boolean keepState = intent.getBooleanExtra("keepStateMobile", false);
				LockManager.prefsEditor.putBoolean("keepStateMobile", keepState).commit();
			}
			if(intent.hasExtra("keepStateBluetooth")) {
				boolean keepState = intent.getBooleanExtra("keepStateBluetooth", false);
				LockManager.prefsEditor.putBoolean("keepStateBluetooth", keepState).commit();
			}
			
			// mark this as an app unlock request
			PasswordActivity.isNetworkRequest = false;
		}
	}
	
	// for the password methods
	private void setupPasswordInput() {
		// A new list is made each time the view is created, so digits from an earlier view do not
		// carry over. The same list object is handed to PinKeypad and read by PasswordTextWatcher.
		passwordPattern = new ArrayList();

		passwordField = (MyEditText) rootView.findViewById(R.id.password);
		PinKeypad pinKeyPad = new PinKeypad(context, rootView, passwordPattern, passwordField, 0);

		pinKeyPad.bindButtons();
		
		// The watcher reads passwordPattern rather than the field's text; the field only triggers
		// the check on each change.
		passwordField.addTextChangedListener(new PasswordTextWatcher(this));
		
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

		
		// close any activities that may already exist
		if(MyLockPatternActivity.instance != null || LockPatternActivity.a_3 != null) {
			// Both static pattern-screen instances are finished and cleared before this PIN screen
			// is built.
			if(LockPatternActivity.a_3 != null) {
				LockPatternActivity.a_3.finish();
				LockPatternActivity.a_3 = null;
			}
			
			if(MyLockPatternActivity.instance != null) {
				MyLockPatternActivity.instance.finish();
				MyLockPatternActivity.instance = null;
			}
		}
		
		rootView = inflater.inflate(R.layout.password_activity, container, false);
		
		// prevents throwing up the keypad by default
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		try {
			ImageView appIconView = (ImageView) rootView
					.findViewById(R.id.appIcon);
			MyTextView appNameView = (MyTextView) rootView
					.findViewById(R.id.appName);
			Button drawPattern = (Button) rootView
					.findViewById(R.id.drawPattern);
			drawPattern.setOnClickListener(new DrawPatternClickListener(this));

			if (!this.appName.equalsIgnoreCase("")) {
				appIconView.setImageBitmap(this.appIcon);
				appNameView.setText(this.appName);
			} else {
				appIconView.setImageResource(R.drawable.ic_launcher);
				appNameView.setText(R.string.app_name);
			}

			// Resets LockManager's shared package and icon fields.
			LockManager.cachedIcon = null;
			LockManager.currentPackage = null;
			
			setupPasswordInput();
			

			
		} catch (Exception e) {
			// A failure while binding is only printed, and the inflated view is still returned.
			e.printStackTrace();
		}
		return rootView;
	}
	
	// for the buttons
	public void launchPattern() {
		// Marks that the pattern screen was requested, then forwards the current request's extras
		// so the pattern screen can carry out the same action. The icon Bitmap travels as a
		// Parcelable extra.
		PasswordActivity.patternRequested = true;
		Intent launchPatternActivity = new Intent(getActivity(), MyLockPatternActivity.class);
		// NEW_TASK lets the stored context start the activity even when it is not an Activity.
		// CLEAR_TOP and SINGLE_TOP reuse an existing pattern screen instead of stacking another.
		launchPatternActivity.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		launchPatternActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		launchPatternActivity.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		// Network requests forward the network and target state; app requests forward the package
		// and class to open.
		if(PasswordActivity.isNetworkRequest) {
			launchPatternActivity.putExtra("network", PasswordActivity.network);
			launchPatternActivity.putExtra("packageToActivateName", appName);
			launchPatternActivity.putExtra("packageToActivateIcon", appIcon);
			launchPatternActivity.putExtra("changeStateTo", PasswordActivity.changeStateTo);
		} else {
			launchPatternActivity.putExtra("packageToActive", lockedPackageName);
			launchPatternActivity.putExtra("className", lockedClassName);
			launchPatternActivity.putExtra("packageToActivateName", appName);
			launchPatternActivity.putExtra("packageToActivateIcon", appIcon);

		}
		
		context.startActivity(launchPatternActivity);
	}
}
