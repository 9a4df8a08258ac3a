/*
 * Setup page where the PIN is entered. It inflates step_two, keeps the soft keyboard hidden and
 * attaches a PinKeypad to the password field. The field and the digit list are static, so each
 * onCreateView replaces the ones seen by all code that uses them.
 */
package com.zaldavo.applockplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class SetupStepTwoFragment extends Fragment {
	private View rootView;
	private Context context;
	
	static MyEditText passwordField;
	static List passwordPattern = null;
	
	// The system re-creates the fragment through this one.
	public SetupStepTwoFragment() {}

	/**
	 * The context goes to PinKeypad; the empty constructor leaves it null.
	 */
	public SetupStepTwoFragment(Context context) {
		this.context = context;
	}
	
	private void initPasswordField() {
		// A new list each time the view is built, so digits from an earlier view are dropped.
		passwordPattern = new ArrayList();

		passwordField = (MyEditText) rootView.findViewById(R.id.password);

		// The last PinKeypad argument is 2 here and 0 on the unlock screen.
		PinKeypad pinKeypad = new PinKeypad(context, rootView, passwordPattern, passwordField, 2);
		pinKeypad.bindButtons();
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.step_two, container, false);
		
		
		// prevents throwing up the keypad by default
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		initPasswordField();
		
		return rootView;
	}
}
