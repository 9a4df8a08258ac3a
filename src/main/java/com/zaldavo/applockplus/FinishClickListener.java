package com.zaldavo.applockplus;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Toast;

class FinishClickListener implements OnClickListener {
	final SetupStepThreeFragment tmp;
	
	FinishClickListener(SetupStepThreeFragment aThis) {
		tmp = aThis;
	}

	@Override
	public void onClick(View v) {
		String hint = tmp.hintField.getText().toString();
		String secretQuestion = tmp.secretQuestionField.getText().toString();
		String answer = tmp.answerField.getText().toString();
		if (!hint.equalsIgnoreCase("") && !secretQuestion.equalsIgnoreCase("")
				&& !answer.equalsIgnoreCase("")) {

			String pattern = "";
			for (int i = 0; i < PasswordStepFragment.passwordPoints.size(); i++)
				pattern += ((Integer) PasswordStepFragment.passwordPoints.get(i)).toString();
			
			LockManager.prefsEditor.putString("password", pattern);
			LockManager.prefsEditor.putString("hint", hint);
			LockManager.prefsEditor.putString("secretQuestion", secretQuestion);
			LockManager.prefsEditor.putString("answer", answer);
			LockManager.prefsEditor.commit();
			
			Intent spawnMaster = new Intent(tmp.context, Master.class);
			tmp.startActivity(spawnMaster);

			Main.launching = false;
			PasswordActivity.activity.finish();
			PasswordActivity.activity = null;

		} else {
			 String toastMsg = "Please enter required field";
			if (hint.equalsIgnoreCase("")) {
				tmp.hintField.setHintTextColor(Color.RED);
				tmp.hintField.setTextColor(Color.RED);

				Toast.makeText(tmp.context, toastMsg, Toast.LENGTH_LONG).show();
				
			} else if (secretQuestion.equalsIgnoreCase("")) {
				tmp.secretQuestionField.setHintTextColor(Color.RED);
				tmp.secretQuestionField.setTextColor(Color.RED);
				Toast.makeText(tmp.context, toastMsg, Toast.LENGTH_LONG).show();
				
				
			} else if (answer.equalsIgnoreCase("")) {
				tmp.answerField.setHintTextColor(Color.RED);
				tmp.answerField.setTextColor(Color.RED);
				Toast.makeText(tmp.context, toastMsg, Toast.LENGTH_LONG).show();
			}
		}		
	}
	
}
