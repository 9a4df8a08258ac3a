/*
 * Clears the three stored keep-state preferences when the KEEP_STATE_CHANGED broadcast arrives.
 * ActiveGuard.resetKeepStates sends that broadcast after clearing its own flags, so the two stay
 * in step. Other actions are ignored.
 */
package com.zaldavo.applockplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

public class KeepStateChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        try {

            if (context != null) {

                if (intent != null) {

                    if (intent.getAction().equalsIgnoreCase("com.zaldavo.applockplus.android.action.KEEP_STATE_CHANGED")) {

                        // constructing the settings initializes the shared preferences editor
                        new LockManager(context);
                        // Each key is committed on its own, so a failure partway leaves the
                        // earlier keys already written.
                        LockManager.prefsEditor.putBoolean("keepStateWiFi", false).commit();
                        LockManager.prefsEditor.putBoolean("keepStateMobile", false).commit();
                        LockManager.prefsEditor.putBoolean("keepStateBluetooth", false).commit();

                    }

                }

            }

        } catch (Exception ex) {
            // Errors, including a null action, are shown as a long toast when a context exists.
            if (context != null)
                Toast.makeText(context, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

}
