/*
 * Creates the shared LockManager in ActiveReceiver.settings, then starts or stops the guard
 * service according to the "runService" preference, which counts as true when it is unset. The
 * LockManager is built before LockManager.prefs is read.
 */
package com.zaldavo.applockplus;

import android.content.Context;

class ReceiverStartTask implements Runnable
{
    final ActiveReceiver receiver;
    final Context context;
	
	ReceiverStartTask(ActiveReceiver receiverVar, Context contextVar)
    {
        receiver = receiverVar;
        context = contextVar;
    }
	
	@Override
    public void run()
    {
        // The task runs at maximum thread priority so that the service decision is made quickly.
        Thread.currentThread().setPriority(Thread.MAX_PRIORITY);

        // init settings object
        ActiveReceiver.settings = new LockManager(context);

        // start or stop the service as set
        if (LockManager.prefs.getBoolean("runService", true))
            ActiveReceiver.startGuardService(context);
        else
            ActiveReceiver.stopGuardService(context);
    }
}
