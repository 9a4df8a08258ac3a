/*
 * Digit key for PinKeypad: appends its fixed digit unless ten digits are already entered, so an
 * entry holds at most ten digits.
 */
package com.zaldavo.applockplus;

import android.view.View;

class KeypadDigitListener implements View.OnClickListener
{
	final PinKeypad pad;
	final int digit;
	
	KeypadDigitListener(PinKeypad pad, int digit)
	{
		this.pad = pad;
		this.digit = digit;
	}
	
	@Override
	public void onClick(View arg0)
	{
		int count = pad.digits.size();

		if (count < 10)
			pad.appendDigit(digit);
	}
}
