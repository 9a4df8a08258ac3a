/*
 * Runnable that turns the device's default Bluetooth adapter on or off, according to the flag
 * given at construction, each time it runs.
 */
package com.zaldavo.applockplus;

import android.bluetooth.BluetoothAdapter;

class BluetoothToggler implements Runnable
{
    final LockManager owner;
    final boolean enable;

    BluetoothToggler(LockManager ownerVar, boolean enableVar) 
    {
    	owner = ownerVar;
    	enable = enableVar;
	}

	@Override
	public void run() 
	{
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		if(enable)
	        mBluetoothAdapter.enable();
	    else
	    	mBluetoothAdapter.disable();
	}

}
