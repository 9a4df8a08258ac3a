/*
 * Click handler for the setup screen's redo button; it returns to password entry through
 * PasswordActivity.showPasswordEntry and does not use its stored fragment.
 */
package com.zaldavo.applockplus;

import android.view.View;
import android.view.View.OnClickListener;

class RedoClickListener implements OnClickListener {
	final SetupStepThreeFragment fragment;
	
	RedoClickListener(SetupStepThreeFragment fragmentVar) {
		fragment = fragmentVar;
	}

	@Override
	public void onClick(View v) {
		PasswordActivity.showPasswordEntry();
	}
	
}
