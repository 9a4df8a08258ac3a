/*
 * Method a() makes Master's adView visible and then calls the superclass; a(int) only passes the
 * code on to the superclass.
 */
package com.zaldavo.applockplus;

import android.view.View;

import com.google.android.gms.ads.a_2;

class MasterAdListener extends a_2
{
    final Master master;

    MasterAdListener(Master master) 
    {
    	this.master = master;
	}

	@Override
	public void a()
	{
		// show the ad view
		master.adView.setVisibility(View.VISIBLE);
		super.a();
	}
	
	@Override
	public void a(int errorCode)
	{
        super.a(errorCode);
	}
}
