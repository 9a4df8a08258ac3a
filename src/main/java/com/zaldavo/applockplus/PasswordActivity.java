/*
 * Lock screen activity. It shows the unlock fragment for the app named in its intent, or, when no
 * password is stored, starts first-run setup and the ActiveGuard service. Its state sits in static
 * fields so fragments, keypad listeners and background runnables can call into it. Leaving goes
 * through lockAndLeave, which relaunches the previous task, schedules a delayed kill of the locked
 * package and restarts the guard. onPause handles ringing calls, pending dialogs and ordinary loss
 * of focus before restarting the guard.
 */
package com.zaldavo.applockplus;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class PasswordActivity extends android.support.v4.app.r
{
	/**
	 * Set in onCreate and read by LockPackageRunnable, DelayedLockRunnable and PinHomeRunnable,
	 * together with lockManager; both stay null until the first onCreate.
	 */
	static Context appContext;
	
	static android.support.v4.app.ak ft;
	static android.support.v4.app.y manager;

	/**
	 * Cleared by lockAndLeave, which checks it for null, so a second call before the next onCreate
	 * does nothing.
	 */
	static Activity activity;

	static LockManager lockManager;

	static List tasks = null;

	static String defaultCode = "1272";

	/**
	 * Parallel lists rebuilt by collectRunningTasks, oldest first, so the last entry is the most
	 * recent task that is not this app.
	 */
	public static ArrayList pkgNames;
	public static ArrayList classNames;
	public static int taskCount;

	/**
	 * When skipLock is true, lockAndLeave and onPause neither relaunch a task nor kill the locked
	 * package.
	 */
	public static boolean skipRelock = false, skipLock = false;
	public static int attempts=0;
	
	static boolean dismissed=false, leaving=false;

	public static boolean locked=false;
	
	/**
	 * One-shot: the next onPause clears it and returns with no lock work, and onCreate resets it.
	 */
	public static boolean ignorePause = false;

	static int network, changeStateTo;
	static boolean isNetworkRequest = false, patternRequested = false;

	/**
	 * Missing extras leave these null, which lockAndLeave and onPause treat as nothing to lock.
	 */
	private void storeLockTarget(Intent intent)
	{
		PasswordFragment.lockedPackageName = intent.getStringExtra("packageToActive");
		PasswordFragment.lockedClassName = intent.getStringExtra("className");
	}

	private void showUnlockScreen(Intent intent)
	{
		// These flags let the unlock screen show above the keyguard and turn the screen on.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		ft = manager.a();
		PasswordFragment password = new PasswordFragment(appContext, lockManager, intent);
		ft.a(android.R.id.content, password);
		ft.a();
	}

	/**
	 * Static so that KeypadSubmitListener can call it; it depends on manager and appContext from
	 * onCreate.
	 */
	static void showPasswordEntry()
	{
		ft = manager.a();
		PasswordStepFragment stepOne = new PasswordStepFragment(appContext);
		ft.a(android.R.id.content, stepOne);
		ft.a();
	}

	static void lockAndLeave()
	{
		try
		{
			// Nothing happens when no activity is live or the phone is ringing.
			if (activity != null && ((TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() != TelephonyManager.CALL_STATE_RINGING)
			{
				// Relaunching and killing are skipped when skipLock is set, no package is known,
				// or the locked package is this app.
				if (!skipLock && PasswordFragment.lockedPackageName != null && !PasswordFragment.lockedPackageName.equalsIgnoreCase("com.zaldavo.applockplus"))
				{
					collectRunningTasks();
					int index = pkgNames.size()-1;
					
					// Example: for [A, B, L] with L locked, index 2 matches L and drops to 1, so B
					// is relaunched. A single entry keeps index 0, because this step needs index >
					// 0.
					if (index>0 && PasswordFragment.lockedPackageName.equalsIgnoreCase((String)pkgNames.get(index)))
						index--;
					
					// When the installer was opened from the store, go back to the task before the store
			        if (pkgNames.contains("com.android.packageinstaller"))
			        {
			        	int start = pkgNames.indexOf("com.android.vending");
			        	
			        	// Example: for [X, store, installer], start is 1 and the next entry is the
			        	// installer, so index becomes 0 and X is relaunched. A store entry at
			        	// position 0 or in last place is ignored.
			        	if (start>0 && start+1<pkgNames.size())
			        	{
			        		if(((String)pkgNames.get(start+1)).equalsIgnoreCase("com.android.packageinstaller"))
			        		{
			        			index = start-1;
			        		}
			        	}
			        }
			        
			        // An empty list gives index -1 here. It is clamped to 0, and the isEmpty check
			        // below skips the launch.
			        if (index<0)
			        	index = 0;
				
					if (!pkgNames.isEmpty())
						lockManager.launchActivity(appContext, (String)pkgNames.get(index), (String)classNames.get(index));	
					
					if (PasswordFragment.lockedPackageName.equalsIgnoreCase("android"))
							PasswordFragment.lockedPackageName = "com.android.launcher";

					// The home package is never killed; any other locked package is killed by
					// LockPackageRunnable after one second.
					if (!PasswordFragment.lockedPackageName.equalsIgnoreCase(lockManager.getHomePackage(appContext)))
					{
						Thread appLockThread = new Thread(new LockPackageRunnable(PasswordFragment.lockedPackageName));
						appLockThread.start();
					}
				}

				if (Main.launching)
				{
					Main.instance.finish();
					Main.instance = null;
					Main.launching = false;
				}

				activity.finish();
				activity = null;
				
				// Leaving this app restarts the guard directly. Otherwise PinHomeRunnable restarts
				// it once the locked app leaves the foreground or home is launched.
				if ("com.zaldavo.applockplus".equalsIgnoreCase(PasswordFragment.lockedPackageName))
					lockManager.startGuardService(appContext);
				else
				{
					Thread homeThread = new Thread(new PinHomeRunnable());
					homeThread.start();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Any Exception still ends with a guard restart, although the activity may not have
			// been finished.
			lockManager.startGuardService(appContext);
		}
	}

	/**
	 * getRunningTasks lists the most recent task first. Walking backwards from the third task
	 * stores tasks oldest first and skips any whose base package is this app. The lists are
	 * replaced before the query, so a failure leaves them empty or partly filled.
	 */
	private static void collectRunningTasks()
	{
		pkgNames = new ArrayList();
		classNames = new ArrayList();
		
		try
		{
			ActivityManager am = (ActivityManager)appContext.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(3);
			
	        for(int i = tasks.size()-1; i>=0; i--)
	        {
	        	if (!tasks.get(i).baseActivity.getPackageName().equalsIgnoreCase("com.zaldavo.applockplus"))
	        	{
	        		pkgNames.add(tasks.get(i).baseActivity.getPackageName());
	        		classNames.add(tasks.get(i).baseActivity.getClassName());
	        	}
	        }
		}
		catch (Exception e)
		{

		}
	}

	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}

	@Override
	public void onBackPressed()
	{
		// Setting this makes the onPause that follows return early, because lockAndLeave has
		// already done the work. While the phone is ringing, back does nothing, but the flag stays
		// set.
		LockManager.dialogPending=true;
		
		if (((TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() != TelephonyManager.CALL_STATE_RINGING)
		{
			lockAndLeave();
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		try
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	
			activity = this;
			appContext = getApplicationContext();
	
			lockManager = new LockManager(appContext);
	
			ignorePause = false;
			manager = f();
			PasswordFragment.storedPassword = LockManager.prefs.getString("password", "");
	
			// An empty stored password means first run: the intent's target is saved, setup
			// begins, and ActiveGuard starts with LockManager's bundle. Exceptions here are only
			// logged.
			if (PasswordFragment.storedPassword.length() > 0)
				showUnlockScreen(getIntent());
			else
			{
				storeLockTarget(getIntent());
				showPasswordEntry();
				Intent guardIntent = new Intent(appContext, ActiveGuard.class);
				guardIntent.putExtras(lockManager.buildGuardBundle());
				appContext.startService(guardIntent);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public void onFinish(View view)
	{
		lockAndLeave();
	}

	public void onHelp(View view)
	{
		ft = manager.a();
		HelpFragment help = new HelpFragment(appContext);
		ft.a(android.R.id.content, help);
		ft.a();
	}

	@Override
	public void onPause()
	{
		// Checks run in this order: ignorePause, ringing call, dialogPending, then the normal
		// path. Each early branch still calls super.onPause.
		if (ignorePause)
		{
			ignorePause = false;
			super.onPause();
			return;
		}
		
		// While ringing, this activity and any launching Main finish and the guard restarts,
		// without a kill.
		if (((TelephonyManager)appContext.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_RINGING)
		{
			if (Main.launching)
			{
				Main.instance.finish();
				Main.instance = null;
				Main.launching = false;
			}

			finish();
			lockManager.startGuardService(appContext);
			super.onPause();			
			return;
		}
		
		if (LockManager.dialogPending)
		{
			LockManager.dialogPending = false;
			super.onPause();
			return;
		}

		// Normal loss of focus: the locked package is killed after one second on a background
		// thread, then the guard restarts.
		if (!skipLock && PasswordFragment.lockedPackageName != null && !PasswordFragment.lockedPackageName.equalsIgnoreCase("com.zaldavo.applockplus"))
		{
			Thread appLockThread = new Thread(new DelayedLockRunnable(this));
			appLockThread.start();
		}
		
		lockManager.startGuardService(appContext);
		super.onPause();
	}

	public void onRecover(View view)
	{
		MyEditText answer = (MyEditText)HelpFragment.helpView.findViewById(R.id.answer);
		String answerString = LockManager.prefs.getString("answer", "");

		if (!answer.getText().toString().equalsIgnoreCase(""))
		{
			MyTextView password = (MyTextView)HelpFragment.helpView.findViewById(R.id.password);

			// Matching ignores case but not spaces. A match shows the stored password, a mismatch
			// shows an error, and an empty answer only turns the field red.
			if (answer.getText().toString().equalsIgnoreCase(answerString))
			{
				password.setText("Your password is: " + LockManager.prefs.getString("password", ""));
				password.setTextColor(Color.GREEN);
				password.setBackgroundResource(R.drawable.normal_button_shape);
			}
			else
			{
				password.setText("Incorrect answer, please do not ignore spaces if you entered in your answer, you can ignore case");
				password.setTextColor(Color.RED);
				password.setBackgroundResource(android.R.color.transparent);
			}

			password.setVisibility(View.VISIBLE);
		}
		else
		{
			answer.setHintTextColor(Color.RED);
			answer.setTextColor(Color.RED);
		}
	}

	public void onStep2(View view)
	{
		// Step two opens only after step one has entered something.
		if (PasswordStepFragment.passwordPoints.size() > 0)
		{
			ft = manager.a();
			SetupStepTwoFragment stepTwo = new SetupStepTwoFragment(appContext);
			ft.a(android.R.id.content, stepTwo);
			ft.a();
		}
		else
		{
			PasswordStepFragment.password.setHintTextColor(Color.RED);
			Toast.makeText(appContext, "Please enter required field", Toast.LENGTH_LONG).show();
		}
	}

	public void onStep3(View view)
	{
		if (SetupStepTwoFragment.passwordPattern.size() > 0)
		{
			// List.equals compares elements in order, so both entries must hold the same values in
			// the same sequence.
			if (PasswordStepFragment.passwordPoints.equals(SetupStepTwoFragment.passwordPattern))
			{
				ft = manager.a();
				SetupStepThreeFragment stepThree = new SetupStepThreeFragment(appContext);
				ft.a(android.R.id.content, stepThree);
				ft.a();
			}
			else
			{
				SetupStepTwoFragment.passwordField.setTextColor(Color.RED);
				Toast.makeText(appContext, "Password not matched, please try again", Toast.LENGTH_LONG).show();
			}
		}
		else
		{
			SetupStepTwoFragment.passwordField.setHintTextColor(Color.RED);
			Toast.makeText(appContext, "Please enter required field", Toast.LENGTH_LONG).show();
		}
	}
}
