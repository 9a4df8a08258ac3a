/*
 * Reacts to phone call state changes. When the phone rings, a new thread restarts the guard
 * service with the "incomingCall" extra. When the phone returns to idle, the service is restarted
 * without that extra, and every open password or pattern screen is finished through its static
 * reference. Off-hook does nothing.
 */
package com.zaldavo.applockplus;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.haibison.android.lockpattern.LockPatternActivity;

public class CallStateListener extends PhoneStateListener 
{
	final CallReceiver receiver;
    Context context; 

    public CallStateListener(CallReceiver receiverVar, Context contextVar) 
    {
    	receiver = receiverVar;
		context = contextVar;
	}

	@Override  
    public void onCallStateChanged(int state, String incomingNumber)  
    {  
        switch (state) 
        {  
	        case TelephonyManager.CALL_STATE_IDLE:  
	            { 
	            	// The service restarts without "incomingCall", so apps are locked again; then
	            	// each open password or pattern screen is finished.
	            	receiver.settings.startGuardService(context);
	            	// Each static reference is set to null after its activity is finished, so a
	            	// later idle state does not call finish on it again.
	            	if (PasswordActivity.activity != null || MyLockPatternActivity.instance != null || LockPatternActivity.a_3 != null) 
	            	{
	            		if (PasswordActivity.activity != null) {
	            			PasswordActivity.activity.finish();
	            			PasswordActivity.activity = null;
		                }
		            	if (MyLockPatternActivity.instance != null || LockPatternActivity.a_3 != null) {
		            		// close any open pattern lock screens
		            		if (LockPatternActivity.a_3 != null) {
		            			LockPatternActivity.a_3.finish();
		            			LockPatternActivity.a_3 = null;
		            		}
		            		if (MyLockPatternActivity.instance != null) {
		                		MyLockPatternActivity.instance.finish();
		                		MyLockPatternActivity.instance = null;
		            		}
		                }
	        		}
	                break;  
	            }
	        case TelephonyManager.CALL_STATE_OFFHOOK:  
	            break;  
	        case TelephonyManager.CALL_STATE_RINGING:  
	        {
				// Building the guard bundle and starting the service run on their own thread, not
				// in the telephony callback.
				Thread runner = new Thread(new IncomingCallStarter(this));
            	runner.start();    
                break;
            }
        }  
    }
}
