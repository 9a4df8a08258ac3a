/*
 * Delete key for PinKeypad: removes the last digit and redraws one star per remaining digit. With
 * no digits entered it does nothing.
 */
package com.zaldavo.applockplus;

import android.view.View;

class KeypadDeleteListener implements View.OnClickListener
{
	final PinKeypad pad;
	
	KeypadDeleteListener(PinKeypad pad)
	{
		this.pad = pad;
	}
	
	@Override
	public void onClick(View arg0)
	{
		int count = pad.digits.size();

		if (count >= 1) {
			pad.digits.remove(count - 1);
			pad.display.setText(pad.maskOf(count - 1));
		}
	}
}
