/*
 * Submit key for PinKeypad, branching on its mode: 0 or 1 leaves through
 * PasswordActivity.lockAndLeave, 2 opens password entry, and any other mode does nothing.
 */
package com.zaldavo.applockplus;

import android.view.View;

class KeypadSubmitListener implements View.OnClickListener
{
	final PinKeypad pad;
	
	KeypadSubmitListener(PinKeypad pad)
	{
		this.pad = pad;
	}
	
	@Override
	public void onClick(View arg0)
	{
		if (pad.mode == 0 || pad.mode == 1)
		{
			// This is set first so that the onPause caused by leaving returns early and clears the
			// flag instead of scheduling its own kill.
			LockManager.dialogPending = true;
			PasswordActivity.lockAndLeave();
		}
		else if (pad.mode == 2)
			PasswordActivity.showPasswordEntry();
	}
}
