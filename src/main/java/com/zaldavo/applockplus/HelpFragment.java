/*
 * Inflates the help layout and fills it with the password hint and the secret question saved in
 * LockManager.prefs. Method a stores the inflated view in the static helpView before it calls
 * fillHints, and fillHints looks up its text fields in that view, so this order must be kept.
 */
package com.zaldavo.applockplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("ValidFragment")
public class HelpFragment extends android.support.v4.app.o 
{
	static View helpView;
	static String lastHint = "";
	
	// The system re-creates the fragment through this one.
	public HelpFragment()
	{
	}

	/**
	 * The context argument is ignored; it behaves the same as the no-argument constructor.
	 */
	public HelpFragment(Context context)
	{
	}
	   
	private void fillHints() 
	{
		// get the views
		MyTextView hintField = (MyTextView) helpView.findViewById(R.id.hint);
        MyTextView secretQuestionField = (MyTextView) helpView.findViewById(R.id.secret_question);

        // fetch from storage 
		String hint = LockManager.prefs.getString("hint", ""); 					
		// A missing key gives an empty string, so the views show only their labels; for example,
		// no saved question shows "Question:  ?".
		String secretQuestion = LockManager.prefs.getString("secretQuestion", ""); 
		
		// populate views
		hintField.setText("Your password hint: " + hint);
		secretQuestionField.setText("Question: " + secretQuestion + " ?");
	}

	@Override
	public View a(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) 
	{
		helpView = layoutInflater.inflate(R.layout.help, viewGroup, false);
		fillHints();
		return helpView;
	}
}
