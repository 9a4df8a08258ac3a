/*
 * Thread that turns mobile data on or off by reflection. It reads ConnectivityManager's private
 * "mService" field and calls "setMobileDataEnabled(boolean)" on that object. Any exception, such
 * as a missing field or method or denied access, is swallowed, so in that case nothing changes and
 * no error is reported.
 */
package com.zaldavo.applockplus;

import android.content.Context;
import android.net.ConnectivityManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

class MobileDataToggler extends Thread
{
    final LockManager owner;
    final Context context;
    final boolean enabled;

	MobileDataToggler(LockManager ownerVar, Context contextVar, boolean enable) 
	{
    	owner = ownerVar;
		context = contextVar;
		enabled = enable;
	}

	@Override
	public void run() 
	{
		try 
		{
		    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		    
		    Field cmField = cm.getClass().getDeclaredField("mService");
		    // setAccessible is needed because the field is private.
		    cmField.setAccessible(true);
		    Object iConnectivityManager = cmField.get(cm);
		    
		    Method setMobileDataEnabledMethod = iConnectivityManager.getClass().getDeclaredMethod("setMobileDataEnabled", Boolean.TYPE);
		    setMobileDataEnabledMethod.setAccessible(true);
		    // The boolean is boxed to Boolean for invoke, which matches the parameter type
		    // Boolean.TYPE looked up above.
		    setMobileDataEnabledMethod.invoke(iConnectivityManager, enabled);
		} 
		catch(Exception e) {}
	}
	
}
