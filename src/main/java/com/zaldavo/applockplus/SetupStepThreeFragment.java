/*
 * Last setup page. It inflates the step_three layout and binds the hint, secret question and
 * answer fields and the redo and finish buttons. The fields are package-visible so that
 * FinishClickListener can read and validate them; RedoClickListener goes back to password entry.
 */
package com.zaldavo.applockplus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

@SuppressLint("ValidFragment")
public class SetupStepThreeFragment extends Fragment {
	private View rootView;
	Context context;
	MyEditText hintField;
	MyEditText secretQuestionField;
	MyEditText answerField;
	
	// The system re-creates the fragment through this one.
	public SetupStepThreeFragment() {}

	/**
	 * The context is kept for FinishClickListener's toasts and Intent; the empty constructor
	 * leaves it null.
	 */
	public SetupStepThreeFragment(Context context) {
		this.context = context;
	}
	
	/**
	 * Must run after rootView is inflated, since every lookup goes through it.
	 */
	private void bindViews() {
		hintField = (MyEditText) rootView.findViewById(R.id.hint);
		secretQuestionField = (MyEditText) rootView.findViewById(R.id.secret_question);
		answerField = (MyEditText) rootView.findViewById(R.id.answer);
		ImageButton redoBtn = (ImageButton) rootView.findViewById(R.id.redo);
		Button finishBtn = (Button) rootView.findViewById(R.id.finish);

		redoBtn.setOnClickListener(new RedoClickListener(this));
		finishBtn.setOnClickListener(new FinishClickListener(this));
	}
	
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.step_three, container, false);
        bindViews();
        return rootView;
    }

}
