/*
 * Calls protectPackage on the dialog's settings with the listener's context, its message and true;
 * MessageDialogClickListener runs it on its own thread.
 */
package com.zaldavo.applockplus;

class ConfirmActionRunnable implements Runnable
{
	final MessageDialogClickListener listener;
	
	ConfirmActionRunnable(MessageDialogClickListener listener)
	{
		this.listener = listener;
	}
	
	@Override
	public void run()
	{
		listener.dialog.settings.protectPackage(listener.context, listener.message, true);
	}
}
