/*
 * Click handler for the unlock screen's pattern button: it sets PasswordActivity.ignorePause, then
 * has the fragment open the pattern screen.
 */
package com.zaldavo.applockplus;

import android.view.View;
import android.view.View.OnClickListener;

class DrawPatternClickListener implements OnClickListener {
	final PasswordFragment fragment;
	
	DrawPatternClickListener(PasswordFragment fragmentVar) {
		fragment = fragmentVar;
	}

	@Override
	public void onClick(View v) {
		PasswordActivity.ignorePause = true;
    	fragment.launchPattern();
		
		
	}
	
}
