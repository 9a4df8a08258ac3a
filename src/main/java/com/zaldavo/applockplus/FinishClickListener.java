/*
 * Completes the last setup step. When the hint, secret question and answer are all filled, it
 * joins the digits collected by PasswordStepFragment into one string. It commits that string and
 * the three texts to the shared preferences, opens Master and closes the password activity.
 * Otherwise it marks the first empty field red and shows a toast.
 */
package com.zaldavo.applockplus;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

class FinishClickListener implements OnClickListener {
	final SetupStepThreeFragment fragment;
	
	FinishClickListener(SetupStepThreeFragment fragmentVar) {
		fragment = fragmentVar;
	}

	@Override
	public void onClick(View v) {
		String hint = fragment.hintField.getText().toString();
		String secretQuestion = fragment.secretQuestionField.getText().toString();
		String answer = fragment.answerField.getText().toString();
		// Comparing with an empty string is only an emptiness test, so text made only of spaces
		// passes.
		if (!hint.equalsIgnoreCase("") && !secretQuestion.equalsIgnoreCase("")
				&& !answer.equalsIgnoreCase("")) {

			String pattern = "";
			// Each entry is an Integer digit, so the list [1, 2, 3, 4] becomes "1234".
			// PasswordTextWatcher joins typed digits the same way, so the two can be compared as
			// plain strings.
			for (int i = 0; i < PasswordStepFragment.passwordPoints.size(); i++)
				pattern += ((Integer) PasswordStepFragment.passwordPoints.get(i)).toString();
			
			LockManager.prefsEditor.putString("password", pattern);
			LockManager.prefsEditor.putString("hint", hint);
			LockManager.prefsEditor.putString("secretQuestion", secretQuestion);
			LockManager.prefsEditor.putString("answer", answer);
			LockManager.prefsEditor.commit();
			
			Intent spawnMaster = new Intent(fragment.context, Master.class);
			fragment.startActivity(spawnMaster);

			Main.launching = false;
			PasswordActivity.activity.finish();
			// The static reference is cleared after finish, so later checks of
			// PasswordActivity.activity see null rather than a finished activity.
			PasswordActivity.activity = null;

		} else {
			 String toastMsg = "Please enter required field";
			// Only the first empty field is marked on each click, checked in the order hint,
			// question, answer.
			if (hint.equalsIgnoreCase("")) {
				fragment.hintField.setHintTextColor(Color.RED);
				fragment.hintField.setTextColor(Color.RED);

				Toast.makeText(fragment.context, toastMsg, Toast.LENGTH_LONG).show();
				
			} else if (secretQuestion.equalsIgnoreCase("")) {
				fragment.secretQuestionField.setHintTextColor(Color.RED);
				fragment.secretQuestionField.setTextColor(Color.RED);
				Toast.makeText(fragment.context, toastMsg, Toast.LENGTH_LONG).show();
				
				
			} else if (answer.equalsIgnoreCase("")) {
				fragment.answerField.setHintTextColor(Color.RED);
				fragment.answerField.setTextColor(Color.RED);
				Toast.makeText(fragment.context, toastMsg, Toast.LENGTH_LONG).show();
			}
		}		
	}
	
}
