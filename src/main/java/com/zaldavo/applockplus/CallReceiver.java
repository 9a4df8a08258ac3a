/*
 * On each broadcast, creates fresh settings, a CallStateListener and the TelephonyManager. The
 * listener is registered for call-state changes only on the first broadcast in the process,
 * because the static flag stays true. Listeners created later are never registered.
 */
package com.zaldavo.applockplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

@SuppressWarnings("deprecation")
public class CallReceiver extends BroadcastReceiver {

    static boolean callReceiverRegistered = false;

    LockManager settings;
    CallStateListener callStateListener;
    TelephonyManager telephonyManager;

    @Override
    public void onReceive(Context context, Intent intent) {

        settings = new LockManager(context);
        callStateListener = new CallStateListener(this, context);
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (!callReceiverRegistered) {
            telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            callReceiverRegistered = true;
        }

    }

}
