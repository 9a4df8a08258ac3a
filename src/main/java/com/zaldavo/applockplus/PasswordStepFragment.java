package com.zaldavo.applockplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

// step 1 fragment
@SuppressLint("ValidFragment")
public class PasswordStepFragment extends android.support.v4.app.o 
{
	/**
	 * Static and replaced on every view creation, so other steps read whatever field and points
	 * list were built last.
	 */
	static MyEditText password;
	static List passwordPoints = null;
	private View rootView;
	private Context context;
	
	// The system re-creates the fragment through this one.
	public PasswordStepFragment()
	{
	}

	public PasswordStepFragment(Context contextVar)
	{
		context = contextVar;
	}

	private void setupPasswordView() 
	{      
	    // initialize a arraylist for password points
		passwordPoints = new ArrayList<Integer>();
		
	    password = (MyEditText) rootView.findViewById(R.id.password);
	    // set the keyboard
	  	PinKeypad kbd = new PinKeypad(context, rootView, passwordPoints, password, 1);
	  	kbd.bindButtons(); // bind all the buttons to handle all the logic
	}

	@Override
	public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) 
	{
		rootView = layoutInflater.inflate(R.layout.step_one, viewGroup, false);
				
		// get rid of keyboard
		g().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Runs after inflation, since the field is looked up inside rootView.
		setupPasswordView();

	    return rootView;
	}
}
