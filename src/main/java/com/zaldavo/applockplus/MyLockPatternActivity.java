/*
 * Routes a request, either to open a package or to change a network radio, through the lock
 * pattern screen. onCreate copies the intent extras into static fields. With a "network" extra the
 * type is 1 for WiFi, 2 for mobile and 3 for Bluetooth; without one, the extras give the target
 * package and class. launchPatternLock then starts the pattern activity with request 1 to record a
 * first pattern, or request 2 to check the saved one. onActivityResult applies the outcome, and
 * relockApps closes the screens after a failure. Because the state lives in static fields read by
 * the static methods, onCreate must set instance and appContext before those methods run.
 */
package com.zaldavo.applockplus;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import com.haibison.android.lockpattern.LockPatternActivity;

import java.util.ArrayList;
import java.util.List;

public class MyLockPatternActivity extends Activity {
	/**
	 * Set in onCreate and set back to null on each path that finishes through it;
	 * launchPatternLock calls through it without a null check, while relockApps only acts when it
	 * is non-null.
	 */
	public static MyLockPatternActivity instance = null;
	public static Context appContext;
	private static String packageToActivateName;
	private static Bitmap packageToActivateIcon;
	public static String packageToActive;
	public static String className;
	public static ArrayList runningPackages;
	public static ArrayList runningClassNames;
	/**
	 * True only when the launching intent had a "network" extra; it decides which extras are
	 * forwarded and how a successful result is applied.
	 */
	public static boolean networkMode = false;
	public static int networkType;
	/**
	 * 1 turns the radio on, 2 turns it off, and any other value leaves it as it is; onCreate
	 * defaults it to 2 when the extra is missing.
	 */
	public static int changeStateTo = 0;
	static LockManager lockManager; 
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        instance = this;
        appContext = getApplicationContext();
        // A new shared instance is made on each create; the static methods below all go through
        // this field.
        lockManager = new LockManager(this);
        Intent intent = getIntent();
        if(intent.hasExtra("network")){
        	networkType = intent.getIntExtra("network", 0);
        	packageToActivateName = intent.getStringExtra("packageToActivateName");
        	packageToActivateIcon = intent.getParcelableExtra("packageToActivateIcon");
            changeStateTo = intent.getIntExtra("changeStateTo", 2);
        	networkMode = true;
        	// The keep-state flag for the radio being changed is cleared here, and each success
        	// path in onActivityResult sets it back to true.
        	if(networkType == 1){
     	       LockManager.prefsEditor.putBoolean("keepStateWiFi", false).commit();
     	    }
        	else if(networkType == 2){
               LockManager.prefsEditor.putBoolean("keepStateMobile", false).commit();
            }
        	else if(networkType == 3){
               LockManager.prefsEditor.putBoolean("keepStateBluetooth", false).commit();
            }
        }
        else{
        	packageToActive = intent.getStringExtra("packageToActive");
        	className = intent.getStringExtra("className");
        	packageToActivateName = intent.getStringExtra("packageToActivateName");
        	packageToActivateIcon = intent.getParcelableExtra("packageToActivateIcon");
        	// Each keep-state flag is written only when its extra is present, so a missing extra
        	// leaves the stored value unchanged.
        	if(intent.hasExtra("keepStateWiFi")){
        		boolean state = intent.getBooleanExtra("keepStateWiFi", false);
        		LockManager.prefsEditor.putBoolean("keepStateWiFi", state).commit();
       	    }
        	if(intent.hasExtra("keepStateMobile")){
        		boolean state = intent.getBooleanExtra("keepStateMobile", false);
        		LockManager.prefsEditor.putBoolean("keepStateMobile", state).commit();
       	    }
        	if(intent.hasExtra("keepStateBluetooth")){
        		boolean state = intent.getBooleanExtra("keepStateBluetooth", false);
        		LockManager.prefsEditor.putBoolean("keepStateBluetooth", state).commit();
       	    }
        	networkMode = false;
        }
        // Must run after the fields above are filled, because launchPatternLock reads them.
        launchPatternLock();
        // Any open PasswordActivity is closed, so only this lock flow remains.
        if(PasswordActivity.activity != null){
			PasswordActivity.activity.finish();
			PasswordActivity.activity = null;
		}
    }
	
	// Asks for a new pattern if none is saved yet, otherwise asks to enter the saved one.
	public static void launchPatternLock(){
		try{
			// A missing key counts as no saved pattern, so the first run goes to the create path.
			if(!LockManager.prefs.getBoolean("isPatternSaved", false)){
				Intent lockPattern = new Intent(LockPatternActivity.b,null,appContext,LockPatternActivity.class);
				com.haibison.android.lockpattern.b.i.a(appContext, true);
				if(networkMode){
					lockPattern.putExtra("network", networkType);
					lockPattern.putExtra("packageToActivateName", packageToActivateName);
					lockPattern.putExtra("packageToActivateIcon", packageToActivateIcon);
					lockPattern.putExtra("changeStateTo", changeStateTo);
				}
				else{
					// An empty name stands for this app itself, so its own package, the "App Lock"
					// label and its launcher icon are sent instead.
					if(packageToActivateName.equalsIgnoreCase("")){
			    		 MyLockPatternActivity.packageToActive = "com.zaldavo.applockplus";
			    		 MyLockPatternActivity.packageToActivateName = "App Lock";
			    		 MyLockPatternActivity.packageToActivateIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher);
					}	
					lockPattern.putExtra("packageToActive", packageToActive);
					lockPattern.putExtra("packageToActivateName", packageToActivateName);
					lockPattern.putExtra("packageToActivateIcon", packageToActivateIcon);
				}
				// Request code 1 tells onActivityResult that this was a create flow.
				instance.startActivityForResult(lockPattern, 1);
			}
			else{
				// Asks the system to dismiss the keyguard while this window shows, so the check
				// can appear over a non-secure lock screen.
				instance.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				Intent lockPattern = new Intent(LockPatternActivity.c,null,appContext,LockPatternActivity.class);
				// The pattern screen is also given an intent for PasswordActivity under the
				// library key LockPatternActivity.k.
				lockPattern.putExtra(LockPatternActivity.k, new Intent(appContext, PasswordActivity.class));
				if(networkMode){
					lockPattern.putExtra("network", networkType);
					lockPattern.putExtra("packageToActivateName", packageToActivateName);
					lockPattern.putExtra("packageToActivateIcon", packageToActivateIcon);
					lockPattern.putExtra("changeStateTo", changeStateTo);
				}
				else{
					if(packageToActivateName.equalsIgnoreCase("")){
			    		 MyLockPatternActivity.packageToActive = "com.zaldavo.applockplus";
			    		 MyLockPatternActivity.packageToActivateName = "App Lock";
			    		 MyLockPatternActivity.packageToActivateIcon = BitmapFactory.decodeResource(appContext.getResources(), R.drawable.ic_launcher);
					}	
					lockPattern.putExtra("packageToActive", packageToActive);
					// Unlike the create path, this path also forwards className.
					lockPattern.putExtra("className", className);
					lockPattern.putExtra("packageToActivateName", packageToActivateName);
					lockPattern.putExtra("packageToActivateIcon", packageToActivateIcon);
				}
				com.haibison.android.lockpattern.b.h.c(appContext, 25);
				// Request code 2 tells onActivityResult that this was a check of the saved
				// pattern.
				instance.startActivityForResult(lockPattern, 2);
			}
			
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	static void relockApps(){
		try{
			if(instance != null){
				// While a call is ringing nothing is relocked.
				if(((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() != TelephonyManager.CALL_STATE_RINGING){
					// Another task is brought back only for a locked app other than this one, and
					// never in network mode.
					if(!networkMode && !packageToActive.equalsIgnoreCase("com.zaldavo.applockplus")){
						loadRunningTasks();
						// loadRunningTasks stores tasks oldest first, so the last index is the
						// newest task; if that task is the locked app, the one before it is used.
						// For example, [launcher, mail] with mail locked gives j = 0, the
						// launcher; with only one entry j stays 0.
						int j = runningPackages.size()-1;
						if(j>0 && packageToActive.equalsIgnoreCase((String) runningPackages.get(j))){
							j--;
						}
						// when the installer was opened from the store, go back to the task before the store
						if(runningPackages.contains("com.android.packageinstaller")){
							int index = runningPackages.indexOf("com.android.vending");
							// index > 0 makes sure a task exists before the store, and index + 1
							// checks that the installer comes right after it; [launcher, store,
							// installer] gives j = 0.
							if(index > 0 && index+1 < runningPackages.size() && ((String) runningPackages.get(index+1)).equalsIgnoreCase("com.android.packageinstaller")){
								j = index - 1;
							}
						}
						// An empty list leaves j at -1. It is raised to 0, and no task is brought back.
						if(j < 0){
							j = 0;
						}
						// runningClassNames runs in parallel with runningPackages, so the same j
						// picks the matching class.
						if(!runningPackages.isEmpty()){
							lockManager.launchActivity(appContext, (String) runningPackages.get(j), (String) runningClassNames.get(j));
						}
						// The package "android" is replaced by the launcher package before it is
						// compared with the home package.
						if(packageToActive.equalsIgnoreCase("android")){
							packageToActive = "com.android.launcher";
						}
						// A DelayedUnlockRunnable thread is started only when the target is not
						// the home package.
						if(!packageToActive.equalsIgnoreCase(lockManager.getHomePackage(appContext))){
							Thread thread = new Thread(new DelayedUnlockRunnable(packageToActive));
							thread.start();
						}
					}
					// Closes Main when it was opening the app, and closes the library's pattern
					// activity if it is still referenced.
					if(Main.launching){
						Main.instance.finish();
						Main.instance = null;
						Main.launching = false;
					}
					if(LockPatternActivity.a_3 != null){
						LockPatternActivity.a_3.finish();
						LockPatternActivity.a_3 = null;
					}
					// This activity is finished and cleared before the next step, so a later call
					// finds instance null and does nothing.
					instance.finish();
					instance = null;
					// For this app's own package the guard service is started again; for any other
					// package a LockPatternHomeRunnable thread runs instead.
					if("com.zaldavo.applockplus".equalsIgnoreCase(packageToActive)){
						lockManager.startGuardService(appContext);
					}
					else{
						Thread thread = new Thread(new LockPatternHomeRunnable());
						thread.start();
					}
					
				}
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	private static void loadRunningTasks() {
        // Both lists are replaced on each call, so a failure below leaves them empty but not null.
        runningPackages = new ArrayList();
        runningClassNames = new ArrayList();
    	try{
            ActivityManager manager = (ActivityManager) appContext.getSystemService(Activity.ACTIVITY_SERVICE);
            // Reads at most 3 tasks, newest first, and the loop walks them backwards; tasks based
            // in this app are skipped, so each list holds 0 to 3 entries.
            List<ActivityManager.RunningTaskInfo> taskList = manager.getRunningTasks(3); 
            for(int i = taskList.size()-1; i >= 0; i--){
            	if(!(taskList.get(i).baseActivity.getPackageName()).equalsIgnoreCase("com.zaldavo.applockplus")){
            		runningPackages.add(taskList.get(i).baseActivity.getPackageName());
            		runningClassNames.add(taskList.get(i).baseActivity.getClassName());
            	}
	       }
    	}
    	catch(Exception e){
    	}
    }
	
	@Override
    public void finish(){
		super.finish();
		// The fade transition also applies when other code ends this activity through
		// instance.finish().
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
	}
	
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 1 is the create flow and request 2 is the check flow; any other code just
        // finishes.
        switch (requestCode) {

            case 1: {
                if (resultCode == Activity.RESULT_OK) {
                	// The pattern is marked as saved only after RESULT_OK.
                	LockManager.prefsEditor.putBoolean("isPatternSaved", true).commit();
                    Toast.makeText(appContext, "Pattern recorded successfully", Toast.LENGTH_LONG).show();
                	// In network mode the keep-state flag is set to true, the guard service
                	// starts, and changeStateTo then switches the radio on with 1 or off with 2.
                	if(networkMode){
		        	    if(networkType == 1){
			    	       LockManager.prefsEditor.putBoolean("keepStateWiFi", true).commit();
			    	       lockManager.startGuardService(appContext);
			    	       if(changeStateTo == 1){
			    	    	   lockManager.setWifiState(appContext, true);
			    	       }
			    	       else if(changeStateTo == 2){
			    	    	   lockManager.setWifiState(appContext, false);
			    	       }
			           }
		        	   else if(networkType == 2){
				    	   LockManager.prefsEditor.putBoolean("keepStateMobile", true).commit();
				    	   lockManager.startGuardService(appContext);
				    	   if(changeStateTo == 1){
				    		   try{
				    			   // Exceptions from restoreServiceState are ignored, so the
				    			   // activity still finishes.
				    			   lockManager.restoreServiceState(appContext, true);
				    		   }
				    		   catch(Exception e){}
			    		   }
			    		   else if(changeStateTo == 2){
			    			   try{
				    			   lockManager.restoreServiceState(appContext, false);
				    		   }
				    		   catch(Exception e){}
			    		   }
			           }
		        	   else if(networkType == 3){
			    	       LockManager.prefsEditor.putBoolean("keepStateBluetooth", true).commit();
			    	       lockManager.startGuardService(appContext);
			    	       if(changeStateTo == 1){
				    	    	   lockManager.setBluetoothState(true);
				    	   }
			    	       else if(changeStateTo == 2){
				    	    	   lockManager.setBluetoothState(false);
				    	   }
			           }
		        	   finish();
		           }
                	else{
	                	// When the recording came from settings, pattern locking is turned on and
	                	// the activity finishes. Otherwise launchPatternLock runs again, and
	                	// because isPatternSaved is now true it starts request 2 to check the new
	                	// pattern.
	                	if(LockSettings.patternRecording){
		                	LockSettings.patternRecording = false;
		                	LockSettings.enablePattern();
		        			finish();
		                }
		                else{
		                	launchPatternLock();
		                }
                	}
                }
                else{
                	
        			// During a ringing call every lock screen is closed and the guard service is
        			// restarted, in place of relocking.
        			if(((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_RINGING){
        				if(Main.launching){
        					Main.instance.finish();
        					Main.instance = null;
        					Main.launching = false;
        				}
        				if(LockPatternActivity.a_3 != null){
        					LockPatternActivity.a_3.finish();
        					LockPatternActivity.a_3 = null;
        				}
        				if(instance != null){
        					instance.finish();
        					instance = null;
        				}
        				lockManager.startGuardService(appContext);
        			}
        			else if(LockSettings.patternRecording){
                		LockSettings.patternRecording = false;
                		Toast.makeText(appContext, "Warning: Previous pattern cleared and No new pattern recorded yet!", Toast.LENGTH_LONG).show();
                		LockSettings.enablePassword();
            			finish();
                	}
        			else{
        				Toast.makeText(appContext, "Warning: Recording pattern failed!", Toast.LENGTH_LONG).show();
	        			relockApps();
        			}
            	}
                break;
            }
                

            case 2: {
            	switch (resultCode) {

                    // Nothing happens once instance is already null.
                    case Activity.RESULT_OK: {
                		if(instance != null){
                			if(MyLockPatternActivity.networkMode){
    				        	 if(networkType == 1){
   		    			    	       LockManager.prefsEditor.putBoolean("keepStateWiFi", true).commit();
   		    			    	       lockManager.startGuardService(appContext);
   		    			    	       if(changeStateTo == 1){
   		    			    	    	   lockManager.setWifiState(MyLockPatternActivity.appContext, true);
   		    			    	       }
   		    			    	       else if(changeStateTo == 2){
   		    			    	    	   lockManager.setWifiState(MyLockPatternActivity.appContext, false);
   		    			    	       }
   		    			           }
   		    		        	   else if(networkType == 2){
   		    				    	   LockManager.prefsEditor.putBoolean("keepStateMobile", true).commit();
   		    				    	   lockManager.startGuardService(appContext);
   		    				    	   if(changeStateTo == 1){
   		    				    		   try{
   		    				    			   lockManager.restoreServiceState(appContext, true);
   		    				    		   }
   		    				    		   catch(Exception e){}
   		    			    		   }
   		    			    		   else if(changeStateTo == 2){
   		    			    			   try{
   		    				    			   lockManager.restoreServiceState(appContext, false);
   		    				    		   }
   		    				    		   catch(Exception e){}
   		    			    		   }
   		    			           }
   		    		        	   else if(networkType == 3){
   		    			    	       LockManager.prefsEditor.putBoolean("keepStateBluetooth", true).commit();
   		    			    	       lockManager.startGuardService(appContext);
   		    			    	       if(changeStateTo == 1){
   		    				    	    	   lockManager.setBluetoothState(true);
   		    				    	   }
   		    			    	       else if(changeStateTo == 2){
   		    				    	    	   lockManager.setBluetoothState(false);
   		    				    	   }
   		    			           }
    				           }
                    		else{
	                        	// When Main was opening the app, Master is shown; otherwise the
	                        	// guard service is given permission for the target package.
	                        	if(Main.launching){
	                        		startActivity(new Intent(this, Master.class));
	                        		Main.launching = false;
	                            }
	                            else{
	                            	// "runService" defaults to true; the service gets the package
	                            	// name plus the bundle built by buildGuardBundle.
	                            	if(LockManager.prefs.getBoolean("runService", true)){
		                            	Intent in = new Intent(MyLockPatternActivity.appContext, ActiveGuard.class);
				                        in.putExtra("permissionToRunPackage", MyLockPatternActivity.packageToActive);
			                            in.putExtras(MyLockPatternActivity.lockManager.buildGuardBundle());
				                        appContext.startService(in);
				                    }
	                            }
                    		}
                            // Finishes after either success branch.
                            instance.finish();
                            instance = null;
                        }
                		break;
                    }
                    // A cancelled check is handled like a cancelled recording: the call case
                    // first, then relockApps.
                    case Activity.RESULT_CANCELED: {
                    	if(((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_RINGING){
            				if(Main.launching){
            					Main.instance.finish();
            					Main.instance = null;
            					Main.launching = false;
            				}
            				if(LockPatternActivity.a_3 != null){
            					LockPatternActivity.a_3.finish();
            					LockPatternActivity.a_3 = null;
            				}
            				if(instance != null){
            					instance.finish();
            					instance = null;
            				}
            				lockManager.startGuardService(appContext);
            			}
                    	else{
                    		relockApps();
                    	}
                        break;
                    }
                    // Result code 2 is handled like a cancel. In addition, a hint about the
                    // password is shown when the value under LockPatternActivity.e is 25 or more.
                    case 2:{
                    	if(((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getCallState() == TelephonyManager.CALL_STATE_RINGING){
            				if(Main.launching){
            					Main.instance.finish();
            					Main.instance = null;
            					Main.launching = false;
            				}
            				if(LockPatternActivity.a_3 != null){
            					LockPatternActivity.a_3.finish();
            					LockPatternActivity.a_3 = null;
            				}
            				if(instance != null){
            					instance.finish();
            					instance = null;
            				}
            				lockManager.startGuardService(appContext);
            			}
                    	else{
                    		if(data.getIntExtra(
                                    LockPatternActivity.e, 0) >= 25) {
                            	Toast.makeText(appContext, "Please enter password, If you forgot pattern recorded.\nPlease record new pattern by going App lock settings", Toast.LENGTH_LONG).show();
                    		}
		                	relockApps();
                    	}
                    	break;
                    } 
                }
            	break;
            }
            // Unknown request codes only finish this activity.
            default:
            	finish();
        }
    }
	
}
