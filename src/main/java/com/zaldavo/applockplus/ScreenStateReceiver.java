package com.zaldavo.applockplus;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Registered by ActiveGuard for screen on and off; runs the guard's check at once instead of
 * waiting for the next poll.
 */
class ScreenStateReceiver extends BroadcastReceiver {

    final ActiveGuard guard;

    ScreenStateReceiver(ActiveGuard guard) {
        this.guard = guard;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        guard.checkForegroundApp();

    }

}
