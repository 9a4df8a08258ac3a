/*
 * Reacts to a broadcast depending on the phone's call state. While a call is ringing, it closes
 * any open Main instance and lock-pattern screens and starts the guard service. Otherwise, when
 * the home screen is in front, it enables locking and relocks apps. If the home screen is not in
 * front but MyLockPatternActivity.networkMode is set, it starts the guard service. Any exception
 * is printed and ignored.
 */
package com.zaldavo.applockplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.haibison.android.lockpattern.LockPatternActivity;

public class HomeKeyDetected extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            LockManager settings = new LockManager(context);

            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            boolean callStateReceived = telephonyManager.getCallState() == TelephonyManager.CALL_STATE_RINGING;

            // Each static reference is cleared after finish(), so a later ringing broadcast does
            // not finish the same activity twice.
            if (callStateReceived) {

                if (Main.launching) {
                    Main.instance.finish();
                    Main.instance = null;
                    Main.launching = false;
                }

                if (LockPatternActivity.a_3 != null) {
                    LockPatternActivity.a_3.finish();
                    LockPatternActivity.a_3 = null;
                }

                if (MyLockPatternActivity.instance != null) {
                    MyLockPatternActivity.instance.finish();
                    MyLockPatternActivity.instance = null;
                }

                settings.startGuardService(context);

            } else {

                // Returning to the home screen re-arms every app lock. The network case restarts
                // the guard instead.
                boolean isForeground = settings.isHomeForeground(context);

                if (isForeground) {

                    LockManager.lockEnabled = true;
                    MyLockPatternActivity.relockApps();

                } else if (MyLockPatternActivity.networkMode) {
                    settings.startGuardService(context);
                }

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
