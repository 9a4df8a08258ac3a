/*
 * Hands each broadcast to a ReceiverStartTask on a new thread, which gets this receiver and the
 * context. The static helpers use LockManager.isServiceRunning with "ActiveGuard": they start the
 * service through ServiceStartTask only when it is not running and stop it only when it is.
 */
package com.zaldavo.applockplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ActiveReceiver extends BroadcastReceiver {

    static LockManager settings;

    static void startGuardService(Context context) {

        if (!LockManager.isServiceRunning(context, "ActiveGuard"))
            new Thread(new ServiceStartTask(context)).start();

    }

    static void stopGuardService(Context context) {

        if (LockManager.isServiceRunning(context, "ActiveGuard"))
            context.stopService(new Intent(context, ActiveGuard.class));

    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        new Thread(new ReceiverStartTask(this, context)).start();

    }

}
