/*
 * Starts ActiveGuard with "incomingCall" set to true, plus the bundle built by the receiver's
 * LockManager; CallStateListener runs it on a new thread when the phone rings.
 */
package com.zaldavo.applockplus;

import android.content.Intent;

class IncomingCallStarter implements Runnable
{
	final CallStateListener listener; 

    IncomingCallStarter(CallStateListener listenerVar)
    {
    	listener = listenerVar;
    }

	@Override
	public void run() 
	{
		// start the guard service for the incoming call
        Intent i = new Intent(listener.context, ActiveGuard.class);
        i.putExtra("incomingCall", true);
        i.putExtras(listener.receiver.settings.buildGuardBundle());
        listener.context.startService(i);
	}
	
}
