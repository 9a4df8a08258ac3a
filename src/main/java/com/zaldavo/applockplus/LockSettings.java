/*
 * Settings screen for choosing pattern or password unlocking, turning the guard service on or off,
 * recording a new pattern, and saving a new password with hint or a secret question and answer.
 * Each choice is written to LockManager's shared preferences and committed at once. onCreate must
 * run first, because it fills the static context, settings and recordPatternButton fields that the
 * static enablePattern and enablePassword methods read. The record-pattern button is enabled and
 * tinted blue only while pattern mode is active, and greyed out otherwise.
 */
package com.zaldavo.applockplus;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

public class LockSettings extends android.support.v7.a.e
{
	private static RadioButton patternRadio;
	private static RadioButton passwordRadio;
	static Button recordPatternButton;
	static LockManager settings;
	static Context context;

	public static boolean serviceChanged = false;
	
	/**
	 * Set to true by onPatternRecord just before the pattern screen starts; nothing in this class
	 * sets it back to false.
	 */
	public static boolean patternRecording = false;
	
	/**
	 * Saves pattern mode, then asks the shared LockManager to start the guard service, and
	 * re-enables the record button with the same blue that onCreate uses.
	 */
	public static void enablePattern()
	{
		LockManager.prefsEditor.putBoolean("pattern", true);
		LockManager.prefsEditor.commit();
		settings.startGuardService(context);
		
		recordPatternButton.setEnabled(true);
		recordPatternButton.setTextColor(0xFF33B5E5);
		
		Toast.makeText(context, "Pattern to Unlock\nSettings saved", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Unlike enablePattern, this does not start the guard service. It checks passwordRadio itself
	 * and greys out the record button, because no pattern is used in this mode.
	 */
	public static void enablePassword()
	{
		LockManager.prefsEditor.putBoolean("pattern", false);
		LockManager.prefsEditor.commit();
		
		passwordRadio.setChecked(true);
		
		recordPatternButton.setEnabled(false);
		recordPatternButton.setTextColor(Color.GRAY);
		
		Toast.makeText(context, "Password to Unlock will be used",
                Toast.LENGTH_LONG).show();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
		
		setContentView(R.layout.settings);
		
		// Keeps the soft keyboard hidden when the screen opens, even though the layout contains
		// password fields.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// context and settings are static, so they hold the values from the most recently created
		// LockSettings; the static methods above depend on them.
		context = getBaseContext();
		
		settings = new LockManager(context);
        
		h().b(true);
		h().a(true);
		
		RadioGroup lockMethodRadio = (RadioGroup) findViewById(R.id.lockPatternOrPasswordRadioGroup);
		passwordRadio = (RadioButton) findViewById(R.id.passwordEnable);
		patternRadio = (RadioButton) findViewById(R.id.patternEnabled);
        recordPatternButton = (Button) findViewById(R.id.recordPattern);
        
        // Pattern mode defaults to false, so on first use the screen shows password mode with the
        // record button disabled.
        boolean pattern = LockManager.prefs.getBoolean("pattern", false);
        if (pattern == true)
        {
            patternRadio.setChecked(true);
            
            recordPatternButton.setEnabled(true);
            
            recordPatternButton.setTextColor(0xFF33B5E5);
        }
        else
        {
            passwordRadio.setChecked(true);
            
            recordPatternButton.setEnabled(false);
            
            recordPatternButton.setTextColor(Color.GRAY);
        }
        
        // The listener is attached only after the saved choice has been checked, so restoring that
        // choice does not trigger it.
        lockMethodRadio.setOnCheckedChangeListener(new LockModeListener(this));
        
        RadioGroup serviceEnableDisbaleRadioGroup = (RadioGroup)findViewById(R.id.serviceEnableDisbaleRadioGroup);
    	RadioButton enable = (RadioButton)findViewById(R.id.serviceEnable);
    	RadioButton disable = (RadioButton)findViewById(R.id.serviceDisable);
        
    	// runService defaults to true, the same default that Master.onResume uses for its status
    	// subtitle.
    	boolean runService = LockManager.prefs.getBoolean("runService", true);
        if (runService)
        {
        	enable.setChecked(true);
        	
        	enable.requestFocus();
        }
        else 
        {
        	disable.setChecked(true);
        	
        	disable.requestFocus();
        }
        
        serviceEnableDisbaleRadioGroup.setOnCheckedChangeListener(new ServiceToggleListener(this));
        
        MyEditText passwordText = (MyEditText)findViewById(R.id.newPassword);
        MyEditText confirmPassword = (MyEditText)findViewById(R.id.confirmNewPassword);
        
        passwordText.setTransformationMethod(new MaskedPasswordTransformation());
        confirmPassword.setTransformationMethod(new MaskedPasswordTransformation());
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	public void onMoreSettings(View v)
	{
		Intent intent = new Intent(this, MoreSettings.class);
		startActivity(intent);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        boolean result = true;
        
        switch (item.getItemId()) 
        {
		        case android.R.id.home:
		            finish();
		            break;
		        default:
		        	result = super.onOptionsItemSelected(item);
        }
        
        return result;
	}
	
	/**
	 * Clears isPatternSaved before launching the recorder, which is told to unlock this app itself
	 * by name, package and launcher icon. patternRecording is raised before the activity starts.
	 */
	public void onPatternRecord(View v)
	{
		LockManager.prefsEditor.putBoolean("isPatternSaved", false);
		LockManager.prefsEditor.commit();
		
		Intent intent = new Intent(context, MyLockPatternActivity.class);
		// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the base context,
		// not from an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		intent.putExtra("packageToActivateName", "App Lock");
		intent.putExtra("packageToActive", "com.zaldavo.applockplus");
		
		intent.putExtra("packageToActivateIcon", 
				BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
		
		patternRecording = true;
		
		context.startActivity(intent);
	}
	
	public void onResetPassword(View v)
	{
		MyEditText password = (MyEditText)findViewById(R.id.newPassword);
		MyEditText confirmPassword = (MyEditText)findViewById(R.id.confirmNewPassword);
		MyEditText passwordHint = (MyEditText)findViewById(R.id.passwordHint);
		
		// Saving requires all three fields (password, confirmation and hint) to be non-empty.
		if (!password.getText().toString().equalsIgnoreCase("") 
				&& !confirmPassword.getText().toString().equalsIgnoreCase("") 
				&& !passwordHint.getText().toString().equalsIgnoreCase(""))
		{
			String passwordStr = password.getText().toString();
			String confirmPasswordStr = confirmPassword.getText().toString();
			String passwordHintStr = passwordHint.getText().toString();
			
			// The entries are compared ignoring case, so "Abc" confirmed as "abc" counts as a
			// match and "Abc" is stored.
			if (passwordStr.equalsIgnoreCase(confirmPasswordStr))
			{
				LockManager.prefsEditor.putString("password", passwordStr);
				LockManager.prefsEditor.putString("hint", passwordHintStr);
				LockManager.prefsEditor.commit();

				Toast.makeText(context, "Password successfully changed", Toast.LENGTH_LONG).show();
				
				password.setText("");
				confirmPassword.setText("");
				passwordHint.setText("");
				
				// Resets text colours so that red marking from an earlier failed attempt
				// disappears after a successful save.
				password.setTextColor(Color.BLACK);
				confirmPassword.setTextColor(Color.BLACK);
				passwordHint.setTextColor(Color.BLACK);
				
				passwordHint.setHintTextColor(Color.GRAY);
				
				password.requestFocus();
			}
			else
			{
				confirmPassword.setTextColor(Color.RED);
				confirmPassword.setHintTextColor(Color.RED);
				
				Toast.makeText(context, "Password not matched, please enter again", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			// Only the first empty field is marked red, checked in the order password,
			// confirmation, hint; for example, with both password and hint empty, only the
			// password turns red.
			if (password.getText().toString().equalsIgnoreCase(""))
			{
				password.setTextColor(Color.RED);
				password.setHintTextColor(Color.RED);
			}
			else if (confirmPassword.getText().toString().equalsIgnoreCase(""))
			{
				confirmPassword.setTextColor(Color.RED);
				confirmPassword.setHintTextColor(Color.RED);
			}
			else
			{
				passwordHint.setTextColor(Color.RED);
				passwordHint.setHintTextColor(Color.RED);
			}
			
			Toast.makeText(context, "Please enter all fields", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Needs both question and answer. On success it stores them, clears the fields and sets both
	 * text and hint colours back to black; the password form resets its hint colour to gray
	 * instead.
	 */
	public void onResetQuestion(View v)
	{
		MyEditText question = (MyEditText)findViewById(R.id.question);
		MyEditText answer = (MyEditText)findViewById(R.id.answer);
		
		if (!question.getText().toString().equalsIgnoreCase("") 
				&& !answer.getText().toString().equalsIgnoreCase(""))
		{
			String questionStr = question.getText().toString();
			String answerStr = answer.getText().toString();
			
            LockManager.prefsEditor.putString("secretQuestion", questionStr);
			LockManager.prefsEditor.putString("answer", answerStr);
			LockManager.prefsEditor.commit();
			
			Toast.makeText(context, "Updated successfully", Toast.LENGTH_LONG).show();
			
			question.setText("");
			answer.setText("");
			
			question.setTextColor(Color.BLACK);	
			answer.setTextColor(Color.BLACK);
			
			question.setHintTextColor(Color.BLACK);	
			answer.setHintTextColor(Color.BLACK);
			
			question.requestFocus();
		}
		else
		{
			// Same first-empty rule: an empty question is marked, otherwise the answer.
			if (question.getText().toString().equalsIgnoreCase(""))
			{
				question.setTextColor(Color.RED);
				question.setHintTextColor(Color.RED);
			}
			else
			{
				answer.setTextColor(Color.RED);
				answer.setHintTextColor(Color.RED);
			}
			
			Toast.makeText(context, "Please enter all fields", Toast.LENGTH_LONG).show();
		}
	}
}
