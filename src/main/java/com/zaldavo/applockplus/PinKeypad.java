/*
 * On-screen PIN pad. bindButtons wires ten digit keys, submit and delete to listeners that edit
 * the shared digits list and redraw display. Each new digit shows in clear until a delayed
 * MaskResetRunnable masks it, and mode decides what submit does.
 */
package com.zaldavo.applockplus;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import java.util.List;

public class PinKeypad
{
	/**
	 * Owned by the caller and changed in place by appendDigit and KeypadDeleteListener; it must be
	 * non-null before any key is pressed.
	 */
	List digits = null;
	MyEditText display;
	/**
	 * KeypadSubmitListener reads this: 0 or 1 leaves, and 2 opens password entry.
	 */
	int mode;
	
	private View rootView;
	
	public PinKeypad(Context context, View rootView, List digits, MyEditText display, int mode)
	{
		this.rootView = rootView;
		this.digits = digits;
		this.display = display;
		this.mode = mode;
	}
	
	/**
	 * Example: with digits [4], pressing 7 gives [4, 7] and count 2, so the display shows "*7",
	 * and 400 ms later "**". The Handler binds to the calling thread's looper.
	 */
	final void appendDigit(int digit)
	{
		digits.add(digit);

		int count = digits.size();

		if (count > 1) {
			display.setText(maskOf(count - 1) + digit);
		} else {
			display.setText(digit + "");
		}

		// Show the last digit briefly, then mask it too
		Handler actionHandler = new Handler();
		actionHandler.postDelayed(new MaskResetRunnable(this, count), 400);
	}
	
	private void bindDigitButton(Button button, int digit)
	{
		button.setOnClickListener(new KeypadDigitListener(this, digit));
	}
	
	/**
	 * Builds one '*' per position, so 3 gives "***"; zero or a negative size gives "".
	 */
	final String maskOf(int size)
	{
		String password = "";

		for (int i = 1; i <= size; i++)
		{
			password += "*";
		}

		return password;
	}
	
	public void bindButtons()
	{
		try 
		{
			// A missing view is null and throws when its listener is set, and the catch only logs,
			// so keys after it stay unbound. A view of another type fails its cast before any key
			// is bound.
			Button one = (Button) rootView.findViewById(R.id.button1);
			Button two = (Button) rootView.findViewById(R.id.button2);
			Button three = (Button) rootView.findViewById(R.id.button3);
			Button four = (Button) rootView.findViewById(R.id.button4);
			Button five = (Button) rootView.findViewById(R.id.button5);
			Button six = (Button) rootView.findViewById(R.id.button6);
			Button seven = (Button) rootView.findViewById(R.id.button7);
			Button eight = (Button) rootView.findViewById(R.id.button8);
			Button nine = (Button) rootView.findViewById(R.id.button9);
			// Ids button10, button11 and button12 are the zero, submit and delete keys.
			Button zero = (Button) rootView.findViewById(R.id.button10);
			ImageButton submit = (ImageButton) rootView.findViewById(R.id.button11);
			ImageButton delete = (ImageButton) rootView.findViewById(R.id.button12);
			
			bindDigitButton(one, 1);
			bindDigitButton(two, 2);
			bindDigitButton(three, 3);
			bindDigitButton(four, 4);
			bindDigitButton(five, 5);
			bindDigitButton(six, 6);
			bindDigitButton(seven, 7);
			bindDigitButton(eight, 8);
			bindDigitButton(nine, 9);
			bindDigitButton(zero, 0);
			
			submit.setOnClickListener(new KeypadSubmitListener(this));
			delete.setOnClickListener(new KeypadDeleteListener(this));			
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
