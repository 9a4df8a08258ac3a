package com.zaldavo.applockplus;

import android.view.View;
import android.view.View.OnClickListener;

class DrawPatternClickListener implements OnClickListener {
	final PasswordFragment tmp;
	
	DrawPatternClickListener(PasswordFragment aThis) {
		tmp = aThis;
	}

	@Override
	public void onClick(View v) {
		PasswordActivity.ignorePause = true;
    	tmp.launchPattern();
		
		
	}
	
}
