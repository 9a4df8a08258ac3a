/*
 * Posted by PinKeypad.appendDigit; it replaces the display with length stars, hiding the digit
 * shown in clear.
 */
package com.zaldavo.applockplus;

class MaskResetRunnable implements Runnable
{
	final PinKeypad pad;
	final int length;
	
	MaskResetRunnable(PinKeypad pad, int length)
	{
		this.pad = pad;
		this.length = length;
	}
	
	@Override
	public void run()
	{
		pad.display.setText(pad.maskOf(length));
	}
}
