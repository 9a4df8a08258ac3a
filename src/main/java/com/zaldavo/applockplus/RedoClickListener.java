package com.zaldavo.applockplus;

import android.view.View;
import android.view.View.OnClickListener;

class RedoClickListener implements OnClickListener {
	final SetupStepThreeFragment tmp;
	
	RedoClickListener(SetupStepThreeFragment aThis) {
		tmp = aThis;
	}

	@Override
	public void onClick(View v) {
		PasswordActivity.showPasswordEntry();
	}
	
}
