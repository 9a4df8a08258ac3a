/*
 * Calls startGuardService at maximum thread priority; ActiveReceiver.settings must already be set,
 * for example by ReceiverStartTask.
 */
package com.zaldavo.applockplus;

import android.content.Context;

final class ServiceStartTask implements Runnable
{
    final Context context;

    ServiceStartTask(Context contextVar)
    {
        context = contextVar;
    }

    @Override
    public void run()
    {
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
        ActiveReceiver.settings.startGuardService(context);
    }
}
