/*
 * Runs as a foreground service that watches which app is in front and launches a lock screen when
 * that app is in the protected list and is not the package last unlocked. The lock is the pattern
 * activity or the password activity, chosen by the "pattern" extra, and it carries the app's label
 * and icon. It can also hold WiFi and Bluetooth at a recorded on/off state and launch the same
 * lock screens when either changes. Each onStartCommand copies the intent's extras into fields and
 * starts a single ServiceWatcher thread per instance, which receives this service. State such as
 * the permitted package, lockShown and runService is static, so it is shared with that thread and
 * with later instances.
 */
package com.zaldavo.applockplus;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class ActiveGuard extends Service {

    /**
     * An empty string means no package is permitted; handleStartIntent turns a null value into "".
     * foregroundPackage and foregroundClassName are rewritten on every checkForegroundApp pass.
     */
    private static String permittedPackage = null, foregroundPackage, foregroundClassName;

    private static Context appContext;
    Intent startIntent;
    private Thread workerThread = null;

    /**
     * Each holds 1 for enabled and 2 for disabled, recorded by updateNetworkState. The enforce
     * methods push the live radio back to this recorded value.
     */
    private int bluetoothState, wifiState, mobileState;
    private boolean wifiProtected = false, mobileProtected = false, bluetoothProtected = false;
    /**
     * Bluetooth has no named constant and is passed as the literal 3 everywhere in this class.
     */
    private final int networkWifi = 1, networkMobile = 2;
    /**
     * Raw list of package names from the "protectedPackages" extra. Entries are compared
     * case-insensitively through toString(). It keeps its previous value when a start intent lacks
     * that extra.
     */
    private ArrayList protectedPackages;

    /**
     * Grace period after leaving the permitted app, in halved steps (see the countdown in
     * checkForegroundApp). The value -1 is handled as a separate case there and is never reached
     * by the countdown.
     */
    private static int briefExitSecondsLeft = 0;
    private static boolean briefExitAllowed;
    private static boolean briefExitToggle;
    /**
     * Edge flags for keyguard transitions. keyguardHandled lets resetKeepStates run once per
     * locked period instead of on every pass.
     */
    private static boolean unlockHandled = false;
    private static boolean keyguardHandled = false;

    /**
     * When a flag is true, the matching enforce method leaves that radio alone. All three are
     * cleared by resetKeepStates.
     */
    private boolean keepWifiState = false, keepMobileState = false, keepBluetoothState = false;
    boolean callActive = false;

    private IntentFilter screenFilter;
    private BroadcastReceiver screenReceiver = null;

    /**
     * lockShown is set after a lock screen is launched and cleared by handleStartIntent or
     * waitForLockDismissed. runService is true from the first handled start intent until
     * onDestroy.
     */
    static boolean lockShown, runService;

    /**
     * Resolves the launcher activity of a package. PackageManager.resolveActivity returns null
     * when the package has none, and the callers then fail inside their own try block.
     */
    public static ResolveInfo findLauncherActivity(String pkg, PackageManager pm) {
        Intent intent = new Intent();
        intent.setPackage(pkg);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        return pm.resolveActivity(intent, 0);
    }

    /**
     * Launches a lock screen for a radio instead of an app. statusChangeTo is the state to apply
     * after unlock: 1 after the service switched the radio off, 2 after it switched it back on. A
     * networkId other than 1, 2 or 3 sends an intent with no extras. The password variant leaves
     * out FLAG_ACTIVITY_RESET_TASK_IF_NEEDED.
     */
    private void launchNetworkLock(int networkId, int statusChangeTo) {

        if (startIntent.getBooleanExtra("pattern", false)) {

            Intent intent = new Intent(appContext,
                    MyLockPatternActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (networkId == networkWifi) {
                intent.putExtra("network", networkWifi);
                intent.putExtra("packageToActivateName", "WiFi");
                intent.putExtra(
                        "packageToActivateIcon",
                        BitmapFactory.decodeResource(appContext.getResources(),
                                R.drawable.ic_action_network_wifi));
                intent.putExtra("changeStateTo", statusChangeTo);
            } else if (networkId == networkMobile) {
                intent.putExtra("network", networkMobile);
                intent.putExtra("packageToActivateName", "Mobile Network Data");
                intent.putExtra(
                        "packageToActivateIcon",
                        BitmapFactory.decodeResource(appContext.getResources(),
                                R.drawable.ic_action_network_cell));
                intent.putExtra("changeStateTo", statusChangeTo);
            } else if (networkId == 3) {
                intent.putExtra("network", 3);
                intent.putExtra("packageToActivateName", "Bluetooth");
                intent.putExtra(
                        "packageToActivateIcon",
                        BitmapFactory.decodeResource(appContext.getResources(),
                                R.drawable.ic_action_bluetooth));
                intent.putExtra("changeStateTo", statusChangeTo);
            }

            appContext.startActivity(intent);

        } else {

            Intent intent = new Intent(appContext,
                    PasswordActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

            if (networkId == networkWifi) {
                intent.putExtra("network", networkWifi);
                intent.putExtra("packageToActivateName", "WiFi");
                intent.putExtra(
                        "packageToActivateIcon",
                        BitmapFactory.decodeResource(appContext.getResources(),
                                R.drawable.ic_action_network_wifi));
                intent.putExtra("changeStateTo", statusChangeTo);
            } else if (networkId == networkMobile) {
                intent.putExtra("network", networkMobile);
                intent.putExtra("packageToActivateName", "Mobile Network Data");
                intent.putExtra(
                        "packageToActivateIcon",
                        BitmapFactory.decodeResource(appContext.getResources(),
                                R.drawable.ic_action_network_cell));
                intent.putExtra("changeStateTo", statusChangeTo);
            } else if (networkId == 3) {
                intent.putExtra("network", 3);
                intent.putExtra("packageToActivateName", "Bluetooth");
                intent.putExtra(
                        "packageToActivateIcon",
                        BitmapFactory.decodeResource(appContext.getResources(),
                                R.drawable.ic_action_bluetooth));
                intent.putExtra("changeStateTo", statusChangeTo);
            }

            appContext.startActivity(intent);

        }

        // Set for both variants so waitForLockDismissed has a shown lock to wait for.
        lockShown = true;

    }

    /**
     * Records the current state as the baseline. WiFi counts as on when its NetworkInfo is
     * available, mobile when it is connected or connecting, and any other id reads the default
     * Bluetooth adapter. A missing NetworkInfo records 2.
     */
    private void updateNetworkState(Context context, int networkId) {

        if (networkId == networkWifi) {

            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (networkInfo != null) {

                if (networkInfo.isAvailable()) {
                    wifiState = 1;
                } else {
                    wifiState = 2;
                }

            } else {
                wifiState = 2;
            }

        }

        else if (networkId == networkMobile) {

            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

            if (networkInfo != null) {

                if (networkInfo.isConnectedOrConnecting()) {
                    mobileState = 1;
                } else {
                    mobileState = 2;
                }

            } else {
                mobileState = 2;
            }

        } else {

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
                    .getDefaultAdapter();
            if (mBluetoothAdapter.isEnabled()) {
                bluetoothState = 1;
            } else {
                bluetoothState = 2;
            }

        }

    }

    /**
     * Copies the configuration from a start intent. The boolean protection and keep-state flags
     * fall back to false when their extras are absent. protectedPackages and permittedPackage keep
     * their earlier values in that case. Any exception is printed and only clears lockShown.
     */
    private void handleStartIntent(Intent intent) {

        try {

            if (intent != null) {

                startIntent = intent;
                // Static, so the base context is shared with the worker thread and later
                // instances.
                appContext = getBaseContext();

                if (startIntent.hasExtra("protectedPackages"))
                    protectedPackages = startIntent.getExtras().getStringArrayList("protectedPackages");

                // ServiceWatcher reads the "runService" extra itself, and stops the service on false.
                runService = true;

                if (startIntent != null) {

                    if (startIntent.hasExtra("permissionToRunPackage"))
                        permittedPackage = startIntent.getStringExtra("permissionToRunPackage");

                    if (startIntent.hasExtra("isNetworkWifiProtected"))
                        wifiProtected = startIntent.getBooleanExtra("isNetworkWifiProtected", false);
                    else
                        wifiProtected = false;

                    if (startIntent.hasExtra("isNetworkMobileProtected"))
                        mobileProtected = startIntent.getBooleanExtra("isNetworkMobileProtected", false);
                    else
                        mobileProtected = false;

                    if (startIntent.hasExtra("isBluetoothProtected"))
                        bluetoothProtected = startIntent.getBooleanExtra("isBluetoothProtected", false);
                    else
                        bluetoothProtected = false;

                    if (startIntent.hasExtra("keepStateWiFi"))
                        keepWifiState = startIntent.getBooleanExtra("keepStateWiFi", false);
                    else
                        keepWifiState = false;

                    if (startIntent.hasExtra("keepStateMobile"))
                        keepMobileState = startIntent.getBooleanExtra("keepStateMobile", false);
                    else
                        keepMobileState = false;

                    if (startIntent.hasExtra("keepStateBluetooth"))
                        keepBluetoothState = startIntent.getBooleanExtra("keepStateBluetooth", false);
                    else
                        keepBluetoothState = false;

                    // Marks an active call, which checkForegroundApp treats like a locked keyguard
                    // so that no app lock is launched.
                    callActive = startIntent.getBooleanExtra("incomingCall", false);

                }

                if (permittedPackage == null)
                    permittedPackage = "";

                // A new start clears the shown-lock and brief-exit flags but keeps the remaining
                // brief-exit seconds.
                lockShown = false;
                briefExitAllowed = false;
                briefExitToggle = false;

                // One watcher thread per service instance; onDestroy interrupts it and nulls the
                // field, so a new instance starts a fresh one.
                if (workerThread == null) {
                    workerThread = new Thread(new ServiceWatcher(this));
                    workerThread.start();
                }

            } else
                lockShown = false;

        } catch (Exception ex) {
            ex.printStackTrace();
            lockShown = false;
        }

    }

    /**
     * Reads the live state of a radio, unlike updateNetworkState, which stores the baseline. Any
     * exception, including a failed reflective call, leaves the result false.
     */
    private boolean isNetworkEnabled(int networkId) {

        boolean result = false;

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) appContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            Method getMobileDataEnabledMethod;

            if (networkId == networkWifi) {

                NetworkInfo connectionInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

                if (connectionInfo == null) {
                    result = false;
                } else {

                    if (connectionInfo.isAvailable())
                        result = true;
                    else
                        result = false;

                }

            } else if (networkId == networkMobile) {
                // mobile data state is only reachable through the hidden getMobileDataEnabled method
                // Looks the method up on the runtime class, since getDeclaredMethod only sees
                // methods declared on that exact class.
                Class connectivityManagerClass = connectivityManager.getClass();
                getMobileDataEnabledMethod = connectivityManagerClass.getDeclaredMethod("getMobileDataEnabled");
                getMobileDataEnabledMethod.setAccessible(true);
                result = (Boolean) getMobileDataEnabledMethod.invoke(connectivityManager);
            } else
                result = BluetoothAdapter.getDefaultAdapter().isEnabled();

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;

    }

    /**
     * Linear, case-insensitive scan that stops at the first match. An empty list gives false.
     */
    private boolean isProtectedPackage(String packageName) {

        boolean result = false;

        for (Object object : protectedPackages) {
            if (packageName.equalsIgnoreCase(object.toString())) {
                result = true;
                break;
            }
        }

        return result;

    }

    /**
     * The filter is rebuilt on each call, but the receiver object is reused once created.
     * onStartCommand calls this only while screenReceiver is null.
     */
    private void registerScreenReceiver() {

        if (screenReceiver == null)
            screenReceiver = new ScreenStateReceiver(this);

        screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

        registerReceiver(screenReceiver, screenFilter);

    }

    /**
     * One pass of the watcher: find the foreground package, map the phone app, refresh or count
     * down the brief exit, handle the keyguard, then launch a lock if the package is protected and
     * not permitted. Every exception is printed and ends the pass.
     */
    final void checkForegroundApp() {

        ResolveInfo launcher;

        try {

            ActivityManager activityManager;
            ComponentName componentName = null;
            activityManager = (ActivityManager) getBaseContext()
                    .getSystemService(ACTIVITY_SERVICE);
            String incomingCall = "call.incoming";

            // On Lollipop and above, componentName stays null and the process name is used as the
            // package name, "" when no foreground process is found. The launcher is then resolved
            // by package further down.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                ActivityManager.RunningAppProcessInfo foreground = getForegroundProcess();
                foregroundPackage = foreground != null ? foreground.processName : "";
            } else {
                // Before Lollipop, the top activity of the most recent task gives both the package
                // and the class name.
                componentName = activityManager.getRunningTasks(1).get(0).topActivity;
                foregroundPackage = componentName.getPackageName();
                foregroundClassName = componentName.getClassName();
            }

            boolean incomingCallProtected = false;

            // The phone app becomes "call.incoming" when that entry is protected and a call is
            // ringing or already permitted. Otherwise it becomes this app's own package,
            // which is never locked.
            if (foregroundPackage.equalsIgnoreCase("com.android.phone")) {

                incomingCallProtected = isProtectedPackage(incomingCall);

                if (incomingCallProtected) {

                    TelephonyManager telephonyManager = (TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE);
                    // true only while the phone is ringing, not during a call already answered.
                    boolean callStateReceived = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;

                    if (!callStateReceived && !permittedPackage.equalsIgnoreCase(incomingCall))
                        foregroundPackage = "com.zaldavo.applockplus";
                    else
                        foregroundPackage = incomingCall;

                } else
                    foregroundPackage = "com.zaldavo.applockplus";

            }

            // While the permitted app stays in front, the grace period is reloaded on every pass
            // from "timeLimit", which defaults to 15. This happens only when "allowBriefExit" is
            // true.
            if (permittedPackage.equalsIgnoreCase(foregroundPackage)) {

                briefExitAllowed = startIntent.getBooleanExtra("allowBriefExit", false);

                if (briefExitAllowed) {
                    briefExitSecondsLeft = startIntent.getIntExtra("timeLimit", 15);
                    briefExitToggle = false;
                }

            }

            // counts down one unit every second call
            if (briefExitSecondsLeft > 0) {
                // Worked example: with timeLimit 15, leaving the permitted app for a non-protected
                // one starts the count. Each two passes take one unit, so 30 passes bring it to 0,
                // and only then is permittedPackage dropped at the check below.
                if (briefExitToggle) {
                    briefExitSecondsLeft--;
                    briefExitToggle = false;
                } else
                    briefExitToggle = true;
            }

            KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

            // While the keyguard is up or a call is active, blanking foregroundPackage keeps the
            // lock branch below from running. Either it then equals an empty permittedPackage, or
            // "" is looked up in the protected list.
            if (keyguardManager.inKeyguardRestrictedInputMode() || callActive) {


                if (!foregroundPackage.equalsIgnoreCase("com.zaldavo.applockplus") && !incomingCallProtected) {

                    if (briefExitSecondsLeft == -1) {
                        briefExitSecondsLeft = 0;
                        permittedPackage = "";
                    }
                    foregroundPackage = "";
                }

                // The first pass under the keyguard re-records the radio baselines and clears the
                // keep flags. Later passes skip this until an unlocked pass resets
                // keyguardHandled.
                if (!keyguardHandled) {
                    resetKeepStates();
                    keyguardHandled = true;
                }

                unlockHandled = false;

            }

            else {

                if (!unlockHandled)
                    unlockHandled = true;


                keyguardHandled = false;

            }

            // This app's own package is never locked, so a lock screen already in front does not
            // relaunch itself.
            if (!permittedPackage.equalsIgnoreCase(foregroundPackage)
                    && !foregroundPackage.equalsIgnoreCase("com.zaldavo.applockplus")) {


                // Once the grace period has run out, the permission is dropped, so even returning
                // to the previously permitted app will lock it.
                if (briefExitSecondsLeft <= 0 && briefExitSecondsLeft != -1)
                    permittedPackage = "";

                boolean protectedPackage = isProtectedPackage(foregroundPackage);

                // Opening any protected app other than the permitted one also cancels the grace
                // period, so only one app is unlocked at a time.
                if (protectedPackage) {

                    permittedPackage = "";
                    briefExitSecondsLeft = 0;
                    briefExitToggle = false;

                    String packageToActivateName;
                    Bitmap packageToActivateIcon;
                    PackageManager packageManager = appContext.getPackageManager();

                    // On Lollipop, componentName is null, so the launcher is resolved by package,
                    // and the "className" extra then carries the app label. A null launcher throws
                    // on the next call and is caught below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        launcher = findLauncherActivity(foregroundPackage, packageManager);
                        foregroundClassName = (String) launcher.loadLabel(packageManager);

                    } else {
                        Intent launchIntent = new Intent();
                        launchIntent.setComponent(componentName);
                        launcher = packageManager.resolveActivity(launchIntent, 0);
                    }

                    packageToActivateName = (String) launcher.loadLabel(packageManager);
                    // The icon is scaled by LockManager.scaleIcon before it is put in the intent
                    // as a bitmap extra.
                    packageToActivateIcon = LockManager.scaleIcon(appContext, launcher.loadIcon(packageManager)).getBitmap();

                    // Both lock screens get the same extras, including the current keep-state
                    // flags. The only difference is the target activity.
                    if (startIntent.getBooleanExtra("pattern", false)) {

                        Intent intent = new Intent(appContext, MyLockPatternActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        intent.putExtra("packageToActive", foregroundPackage);
                        intent.putExtra("className", foregroundClassName);
                        intent.putExtra("packageToActivateName", packageToActivateName);
                        intent.putExtra("packageToActivateIcon", packageToActivateIcon);
                        intent.putExtra("keepStateWiFi", keepWifiState);
                        intent.putExtra("keepStateMobile", keepMobileState);
                        intent.putExtra("keepStateBluetooth", keepBluetoothState);

                        appContext.startActivity(intent);

                    } else {

                        Intent intent = new Intent(appContext, PasswordActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                        intent.putExtra("packageToActive", foregroundPackage);
                        intent.putExtra("className", foregroundClassName);
                        intent.putExtra("packageToActivateName", packageToActivateName);
                        intent.putExtra("packageToActivateIcon", packageToActivateIcon);
                        intent.putExtra("keepStateWiFi", keepWifiState);
                        intent.putExtra("keepStateMobile", keepMobileState);
                        intent.putExtra("keepStateBluetooth", keepBluetoothState);

                        appContext.startActivity(intent);

                    }

                    lockShown = true;

                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Only WiFi and Bluetooth are enforced here, each only when its protected flag is set.
     */
    final void enforceNetworkProtection() {

        if (wifiProtected)
            enforceWifi();

        if (bluetoothProtected)
            enforceBluetooth();

    }

    /**
     * Worked example: with wifiState 2 and the user turning WiFi on, the service switches it off,
     * waits until it reports off, and launches the lock with changeStateTo 1. The opposite case
     * switches WiFi back on and passes 2.
     */
    private void enforceWifi() {

        if (!keepWifiState) {

            WifiManager wifiManager = (WifiManager) appContext.getSystemService(WIFI_SERVICE);

            if (isNetworkEnabled(networkWifi)) {

                if (wifiState == 2) {

                    wifiManager.setWifiEnabled(false);

                    // busy-wait until WiFi is off
                    while (wifiManager.isWifiEnabled()) {
                    }

                    launchNetworkLock(networkWifi, 1);

                }

            } else {

                if (wifiState == 1) {

                    wifiManager.setWifiEnabled(true);

                    // busy-wait until WiFi is on
                    while (!wifiManager.isWifiEnabled()) {
                    }

                    launchNetworkLock(networkWifi, 2);

                }


            }


        }

    }

    /**
     * Same scheme as enforceWifi, but it waits on the adapter's STATE_OFF or STATE_ON instead of
     * an enabled flag.
     */
    private void enforceBluetooth() {

        if (!keepBluetoothState) {

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

            if (isNetworkEnabled(3)) {

                if (bluetoothState == 2) {
                    mBluetoothAdapter.disable();

                    // busy-wait until Bluetooth is off
                    while (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_OFF) {
                    }
                    launchNetworkLock(3, 1);

                }

            } else if (bluetoothState == 1) {
                mBluetoothAdapter.enable();

                // busy-wait until Bluetooth is on
                while (mBluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
                }

                launchNetworkLock(3, 2);

            }


        }

    }

    /**
     * topPackageName is read once before the loop, so the second pass sees the same value. If this
     * app is not on top, or no foreground process is found, the thread sleeps 3000 ms once and then
     * lockShown is cleared. Always returns true.
     */
    final boolean waitForLockDismissed() {

        String topPackageName;
        boolean lockOnTop = false;
        int waited = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager.RunningAppProcessInfo foreground = getForegroundProcess();
            topPackageName = foreground != null ? foreground.processName : "";
        } else
            topPackageName = getTopPackageName();

        // Worked example: lockShown true and another app on top. The first pass sleeps, the second
        // clears lockShown, and the third leaves the loop. If this app is on top, the loop ends at
        // once.
        while (true) {

            if (lockShown && !lockOnTop) {

                lockOnTop = topPackageName.equalsIgnoreCase("com.zaldavo.applockplus");

                if (!lockOnTop) {

                    if (waited == 0) {
                        waited++;
                        try {
                            Thread.sleep(3000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    } else
                        lockShown = false;

                } else
                    break;

            } else
                break;

        }

        return true;

    }

    /**
     * Pre-Lollipop path; fails if getRunningTasks returns an empty list.
     */
    private String getTopPackageName() {

        ActivityManager mActivityManager = (ActivityManager) getBaseContext()
                .getSystemService(ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo topTask = mActivityManager.getRunningTasks(
                1).get(0);
        return topTask.topActivity.getPackageName();

    }

    /**
     * Takes the current radio states as the new baseline and clears the keep flags. It then
     * broadcasts KEEP_STATE_CHANGED, which KeepStateChangeReceiver handles by writing false to the
     * stored keep-state preferences.
     */
    private void resetKeepStates() {

        updateNetworkState(appContext, networkWifi);
        updateNetworkState(appContext, networkMobile);
        updateNetworkState(appContext, 3);

        keepWifiState = false;
        keepMobileState = false;
        keepBluetoothState = false;

        Intent broadcastIntent = new Intent("com.zaldavo.applockplus.android.action.KEEP_STATE_CHANGED");
        if (appContext != null)
            appContext.sendBroadcast(broadcastIntent);
        else
            getApplicationContext().sendBroadcast(broadcastIntent);

    }

    /**
     * Reads RunningAppProcessInfo's processState field through reflection. It returns the first
     * process with foreground importance whose processState equals the compared value, or null. If
     * the field cannot be found or read, no process matches and the result is null.
     */
    private ActivityManager.RunningAppProcessInfo getForegroundProcess() {

        Field processStateField = null;

        try {
            processStateField = ActivityManager.RunningAppProcessInfo.class.getDeclaredField("processState");
        } catch (Exception ignored) {
        }

        Integer PROCESS_STATE_FOREGROUND = 2;

        List<ActivityManager.RunningAppProcessInfo> processes = null;

        ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        processes = mActivityManager.getRunningAppProcesses();
        ActivityManager.RunningAppProcessInfo foreground = null;
        for (ActivityManager.RunningAppProcessInfo p : processes) {
            if (p.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                continue;
            }
            Integer procstate = null;
            try {
                procstate = processStateField.getInt(p);
            } catch (Exception ignored) {
            }
            if (procstate != null
                    && procstate == PROCESS_STATE_FOREGROUND) {
                foreground = p;
                break;
            }
        }

        return foreground;

    }

    /**
     * A failed unregister still drops the reference, so the next start registers a new receiver.
     */
    private void unregisterScreenReceiver() {

        try {

            if (screenReceiver != null) {
                unregisterReceiver(screenReceiver);
                screenReceiver = null;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            screenReceiver = null;
        }

    }

    /**
     * The service is start-only; binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {

        return null;

    }

    /**
     * Records the baseline radio states before any start intent arrives, then moves to the
     * foreground with an empty Notification. Any failure here is silently ignored.
     */
    @Override
    public void onCreate() {

        try {

            appContext = getBaseContext();

            updateNetworkState(appContext, networkWifi);
            updateNetworkState(appContext, networkMobile);
            updateNetworkState(appContext, 3);

            startForeground(69800770, new Notification());

        } catch (Exception ignored) {
        }

    }

    /**
     * START_REDELIVER_INTENT makes the system redeliver the last start intent if the process is
     * killed, so handleStartIntent reapplies the same configuration.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        super.onStartCommand(intent, flags, startId);

        if (screenReceiver == null)
            registerScreenReceiver();

        handleStartIntent(intent);

        return START_REDELIVER_INTENT;

    }

    /**
     * Interrupts and drops the watcher thread, clears runService, releases the screen receiver,
     * and broadcasts REAL_TIME_CALL.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();

        if (workerThread != null) {
            workerThread.interrupt();
            workerThread = null;
        }

        runService = false;

        unregisterScreenReceiver();

        Intent callOffIntent = new Intent("com.zaldavo.applockplus.action.REAL_TIME_CALL");
        appContext.sendBroadcast(callOffIntent);

    }

}
