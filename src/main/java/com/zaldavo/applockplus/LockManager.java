/*
 * Shared helper for the app lock. It opens two SharedPreferences stores and exposes the main store
 * and its editor as static fields, so fragments and listeners elsewhere read and write settings
 * through them. The set of locked packages is kept as the keys of a JSON object under
 * "protectedPackages". Protect and unprotect can resend a settings Bundle from buildGuardBundle to
 * the ActiveGuard service. Other helpers toggle radios on the main thread, launch or inspect apps
 * through PackageManager and ActivityManager, draw icons into 60x60 bitmaps, and show exit, about
 * and progress dialogs. A LockManager must be constructed before any static prefs access, since
 * prefs and prefsEditor stay null until then.
 */
package com.zaldavo.applockplus;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ContextThemeWrapper;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class LockManager {
	/**
	 * Set by every constructor call, so each new LockManager replaces these statics and all
	 * callers share the latest instance's store and editor.
	 */
	public static SharedPreferences prefs;
	public static SharedPreferences.Editor prefsEditor;
	
	public static boolean skipLock = false;
	
	/**
	 * Name of the second preferences file; in this class it is read only for allowBriefExit in
	 * buildGuardBundle.
	 */
	public String prefsName = "com.zaldavo.applockplus_preferences";
	public SharedPreferences briefExitPrefs;
	public SharedPreferences.Editor briefExitPrefsEditor;
	
	public static String mainActivityName = "com.zaldavo.applockplus.Main";
	public static String passwordActivityName = "com.zaldavo.applockplus.PasswordActivity";
	
	/**
	 * PasswordFragment sets this and cachedIcon to null when it builds the unlock view.
	 */
	public static String currentPackage;
	public static Drawable cachedIcon;
	
	public static boolean lockEnabled = false;
	public static boolean dialogPending = false;
	public static boolean serviceRestart = false;
	
	/**
	 * Set by showProgress; dismissProgress dereferences it, so showProgress must run first.
	 */
	private ProgressDialog progressDialog;
	
	public LockManager(Context context) {
		prefs = context.getSharedPreferences("com.zaldavo.applockplus", Context.MODE_PRIVATE);
		briefExitPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		
		prefsEditor = prefs.edit();
		briefExitPrefsEditor = briefExitPrefs.edit();
	}
	
	// Any drawable, bitmap or not (an adaptive icon), is drawn into a 60x60 bitmap.
	static BitmapDrawable scaleIcon(Context context, Drawable iconDrawable) {
		Bitmap iconBitmap = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
		// setBounds fixes the drawn size, so a source of any size is stretched to fill 60x60. It
		// changes the bounds of the passed drawable itself.
		iconDrawable.setBounds(0, 0, 60, 60);
		iconDrawable.draw(new Canvas(iconBitmap));
		// Passing the resources lets the BitmapDrawable take the display density.
		return new BitmapDrawable(context.getResources(), iconBitmap);
	}
	
	public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for all running services. The match uses the full class name
        // built by prefixing this app's package, so className must be a simple name such as
        // "ActiveGuard".
        for (RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (("com.zaldavo.applockplus." + className).equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
	}
	
	/**
	 * Each keep-state flag is false when unset. PasswordFragment resets the matching one on a
	 * network request, and PasswordTextWatcher sets it to true after a correct PIN.
	 */
	public static boolean isKeepStateWiFi() {
		return LockManager.prefs.getBoolean("keepStateWiFi", false);
	}

	public static boolean isKeepStateMobile() {
		return LockManager.prefs.getBoolean("keepStateMobile", false);
	}

	public static boolean isKeepStateBluetooth() {
		return LockManager.prefs.getBoolean("keepStateBluetooth", false);
	}
	
	/**
	 * Returns only the key names of the stored JSON object and ignores the values. A missing entry
	 * parses "{}" and yields an empty list; a parse failure is swallowed and also yields an empty
	 * list.
	 */
	public ArrayList getProtectedPackages() {
		ArrayList protectedPackages = new ArrayList();
		String jString = "{}";
		try {
			jString = prefs.getString("protectedPackages", "{}");
			JSONObject resultSet = new JSONObject(jString);

			Iterator<String> keysIterator = resultSet.keys();
			
			while (keysIterator.hasNext()) {
				protectedPackages.add(keysIterator.next());
			}

		} catch (Exception e) {

		}
		return protectedPackages;
	}
	
	/**
	 * Chooses between two exit dialogs by isRateMeDialogStyle, which defaults to true. In each
	 * dialog, all three buttons share one listener, which is built with this manager and the
	 * activity.
	 */
	public void showExitDialog(Activity activity) {
		AlertDialog.Builder builder;
		AlertDialog alertDialog;
		RateMeDialogListener rateMeListener;
		MarketDialogListener marketListener;
		
		if (prefs.getBoolean("isRateMeDialogStyle", true)) {
			rateMeListener = new RateMeDialogListener(this, activity);
			
			builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim));
			builder
					.setTitle("Exit Application")
					.setIcon(android.R.drawable.ic_delete)
					.setMessage("Are you sure? You want to exit?\n\nIf you like my application, please give me 5-stars and a positive review to support my work and to further improvements.")
					.setPositiveButton("Yes", rateMeListener)
					.setNeutralButton("Rate Me", rateMeListener)
					.setNegativeButton("Don't show", rateMeListener);

			alertDialog = builder.create();
			// The animation style is set on the window after create(), once a window exists, and
			// before show().
			alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;

			alertDialog.show();
		} else {
			marketListener = new MarketDialogListener(this, activity);
			
			builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.Theme_Dim));
			builder
					.setTitle("Exit Application")
					.setIcon(android.R.drawable.ic_delete)
					.setMessage("Are you sure? You want to exit?")
					.setPositiveButton("Yes", marketListener).setNeutralButton("More apps", marketListener)
					.setNegativeButton("Don't show", marketListener);

			alertDialog = builder.create();
			alertDialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;

			alertDialog.show();
		}
	}
	
	/**
	 * Each call sends ActiveGuard a fresh settings snapshot through startService. Nothing happens
	 * when runService is false; it defaults to true.
	 */
	public void startGuardService(Context context) {
		if(LockManager.prefs.getBoolean("runService", true)) {
			Intent intent = new Intent(context, ActiveGuard.class);
			Bundle guardBundle = buildGuardBundle();
			intent.putExtras(guardBundle);
			context.startService(intent);
		}
	}
	
	public void killBackgroundProcess(Context context, String aPackage) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
	    manager.killBackgroundProcesses(aPackage);
	}
	
	
	public void showProgress(Context context, String label, String detail) {
		// The final true makes the dialog's progress indicator indeterminate.
		progressDialog = ProgressDialog.show(context, label, detail, true);
	}
	
	/**
	 * Builds the message as intro, then the version in parentheses, then the about text. For
	 * example, intro "App " with versionName "1.2" gives "App (1.2)" followed by aboutText.
	 */
	public void showAboutDialog(Context context, String appName, String appIntro,
			String aboutText) {
		PackageInfo pInfo = null;
		try {
			pInfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);
		} catch (NameNotFoundException e) {

			e.printStackTrace();
		}
		String version = pInfo.versionName;

		ContextThemeWrapper ctw = new ContextThemeWrapper(context,
				R.style.Theme_Dim);
		AlertDialog.Builder outbuilder = new AlertDialog.Builder(ctw);
		// The second setIcon replaces the first, so the dialog shows the launcher icon.
		outbuilder.setIcon(android.R.drawable.ic_dialog_alert)
				.setIcon(R.drawable.ic_launcher)

				.setNeutralButton("Ok", null);
		// An empty or absent versionName drops the parentheses altogether.
		if (version != null && !version.equalsIgnoreCase("")) {
			outbuilder
					.setTitle(appName)
					.setMessage(appIntro + '(' + version + ')' + aboutText)
					.setNeutralButton("Ok", null);
		} else {
			outbuilder.setTitle(appName)
					.setMessage(appIntro + aboutText)
					.setNeutralButton("Ok", null);
		}

		AlertDialog outdialog = outbuilder.create();
		outdialog.getWindow().getAttributes().windowAnimations = R.style.Animations_SmileWindow;

		outdialog.show();
	}
	
	/**
	 * Stores the package as both key and value in the JSON set. Putting an existing key again
	 * overwrites it, so no duplicates arise. With startup true, the guard service is sent the
	 * updated list.
	 */
	public void protectPackage(Context context, String aPackage, boolean startup) {
		try {
			String jString = prefs.getString("protectedPackages", "{}");
			JSONObject resultSet = new JSONObject(jString);
			resultSet.put(aPackage, aPackage);
			jString = resultSet.toString();
			// commit writes synchronously, so the new list is already stored when
			// startGuardService rebuilds the bundle.
			prefsEditor.putString("protectedPackages", jString).commit();
			
			if (startup) {
				startGuardService(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void setWifiState(Context context, final boolean aState) {
		// Posting through a main-looper Handler runs the Wi-Fi toggle on the UI thread, whichever
		// thread calls this.
		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new WifiToggleRunnable(this, context, aState));
	}
	
	public void setBluetoothState(final boolean aState) {
		Handler handler = new Handler(Looper.getMainLooper());
		// Same main-thread posting as setWifiState, applied to the Bluetooth toggle.
		handler.post(new BluetoothToggler(this, aState));
	}
	
	public boolean isSystemApp(ApplicationInfo pInfo) {
		// A bit test on FLAG_SYSTEM; isSystemResolve applies the same test to the application that
		// owns a resolved activity.
		return ((pInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}
	
	public boolean isSystemResolve(ResolveInfo rInfo) {
		return ((rInfo.activityInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
	}
	
	/**
	 * JSONObject.getString throws for a missing key, and the catch turns that into false. A
	 * package therefore counts as protected only when its key exists with a non-empty value.
	 */
	public boolean isPackageProtected(String aPackage) {
		boolean isPackageProtected = false;
		try {
			String jString = prefs.getString("protectedPackages", "{}");
			JSONObject resultSet = new JSONObject(jString);
			if (!resultSet.getString(aPackage).equalsIgnoreCase("")) {
				isPackageProtected = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isPackageProtected;
	}
	
	/**
	 * Gathers the settings into one Bundle for ActiveGuard. Unset values default to timeLimit 15
	 * and runService true, and every other flag defaults to false. Only allowBriefExit comes from
	 * the second preferences file.
	 */
	public Bundle buildGuardBundle() {
		Bundle guardBundle = new Bundle();
		guardBundle.putStringArrayList("protectedPackages",
				getProtectedPackages());
		
		boolean isPattern = prefs.getBoolean("pattern", false);
		boolean runService = prefs.getBoolean("runService", true);
		boolean allowBriefExit = briefExitPrefs.getBoolean("allowBriefExit", false);
		int timeLimit = prefs.getInt("timeLimit", 15);
		boolean isNetworkWifiProtected = prefs.getBoolean("isNetworkWifiProtected", false);
		boolean isNetworkMobileProtected = prefs.getBoolean("isNetworkMobileProtected", false);
		boolean isBluetoothProtected = prefs.getBoolean("isBluetoothProtected", false);
		
		guardBundle.putBoolean("pattern", isPattern);
		guardBundle.putBoolean("runService", runService);
		guardBundle.putBoolean("allowBriefExit", allowBriefExit);
		guardBundle.putInt("timeLimit", timeLimit);
		guardBundle.putBoolean("isNetworkWifiProtected", isNetworkWifiProtected);
		guardBundle.putBoolean("isNetworkMobileProtected", isNetworkMobileProtected);
		guardBundle.putBoolean("isBluetoothProtected", isBluetoothProtected);
		guardBundle.putBoolean("keepStateWiFi", LockManager.isKeepStateWiFi());
		guardBundle.putBoolean("keepStateMobile", LockManager.isKeepStateMobile());
		guardBundle.putBoolean("keepStateBluetooth", LockManager.isKeepStateBluetooth());

		return guardBundle;
	}
	
	public String getAppType(ResolveInfo rInfo) {
		// The label depends only on the FLAG_SYSTEM test in isSystemResolve.
		return isSystemResolve(rInfo) ? "System application" : "Third-party application";
	}
	
	/**
	 * Stops the service only when runService is now false, so calling it while the setting is on
	 * leaves the service running.
	 */
	public void stopGuardService(Context context) {
		if (!prefs.getBoolean("runService", true)) {
			Intent stopIntent = new Intent(context, ActiveGuard.class);
			context.stopService(stopIntent);
		}
	}
	
	/**
	 * Opens one specific activity in a new task; for apps that are not system apps, NO_HISTORY is
	 * added as well. An unknown package makes getApplicationInfo throw; this and any other failure
	 * is printed and ignored.
	 */
	public void launchActivity(Context context, String aPackage, String aClass) {
		try {
			ComponentName pendingActivity = new ComponentName(aPackage,
					aClass);
			Intent appIntent = new Intent();
			
			// check if the package is a system
			ApplicationInfo pckgInfo = context.getPackageManager().getApplicationInfo(
					aPackage, 0);

			if (isSystemApp(pckgInfo)) {
				appIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appIntent
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			} else {
				appIntent
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				appIntent
						.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				appIntent
						.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				appIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			}
			appIntent.setComponent(pendingActivity);
			context.startActivity(appIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removing a package that is absent leaves the JSON unchanged. Every successful call also
	 * stores allLockStatus as 1, then optionally resends the list to the guard service.
	 */
	public void unprotectPackage(Context context, String aPackage, boolean startup) {
		try {
			String jString = prefs.getString("protectedPackages", "{}");
			JSONObject resultSet = new JSONObject(jString);
			resultSet.remove(aPackage);
			jString = resultSet.toString();
			LockManager.prefsEditor.putString("protectedPackages", jString).commit();

			LockManager.prefsEditor.putInt("allLockStatus", 1).commit();
			
			if (startup) {
				startGuardService(context);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void restoreServiceState(Context context, boolean state) {
		// The MobileDataToggler is started here directly, while the Wi-Fi and Bluetooth toggles
		// are posted to the main looper.
		MobileDataToggler mobileDataToggler = new MobileDataToggler(this, context, state);
		mobileDataToggler.start();
	}
	
	public Drawable getActivityIcon(Context context, String aPackage, String aClass) {
		PackageManager manager = context.getPackageManager();
		Intent activityIntent = new Intent();
		activityIntent.setComponent(new ComponentName(aPackage, aClass));
		// The component must resolve for loadIcon to be reached. The icon is then scaled to 60x60,
		// like the default icon.
		Drawable activityIcon = manager.resolveActivity(activityIntent, 0).loadIcon(manager);
		return scaleIcon(context, activityIcon);
	}
	
	/**
	 * Resolves the default HOME activity. When the resolver picks the framework package "android",
	 * as happens while no default launcher is chosen, the name is replaced with the stock launcher
	 * package.
	 */
	public String getHomePackage(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);

        String packageName = resolveInfo.activityInfo.packageName;
        
        if(packageName.equalsIgnoreCase("android")) {
        	packageName = "com.android.launcher";
        }
        return packageName;
	}
	
	/**
	 * Repeats getHomePackage's resolution, then compares the result case-insensitively with the
	 * package of the top task's top activity.
	 */
	public boolean isHomeForeground(Context context) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
		String homePackage = resolveInfo.activityInfo.packageName;
        
        if(homePackage.equalsIgnoreCase("android")) {
        	homePackage = "com.android.launcher";
        }
        
        // get the package of the activity currently in the front
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// getRunningTasks(1) returns at most one task, the one in front.
		String topPackage = am.getRunningTasks(1).get(0).topActivity.getPackageName();
		
		if (topPackage != null && topPackage.equalsIgnoreCase(homePackage))
			return true;
		else
			return false;
	}
	
	public Drawable getDefaultIcon(Context context) {
		// Falls back to the bundled ic_default drawable, scaled like activity icons.
		Drawable defaultActivityIcon = context.getResources().getDrawable(R.drawable.ic_default);
		return scaleIcon(context, defaultActivityIcon);
	}
	
	public void dismissProgress() {
		progressDialog.dismiss();
	}
}
