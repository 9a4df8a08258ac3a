/*
 * Builds the screen from R.xml.more_settings, shows the stored brief-exit duration (default 15) on
 * its preference and attaches a BriefExitChangeListener for later changes.
 */
package com.zaldavo.applockplus;

import android.os.Bundle;
import android.preference.Preference;

public class BriefExitSettingsFragment extends android.support.v4.e.a
{
	@Override
	public void a(Bundle savedInstanceState)
	{
		super.a(savedInstanceState);
		a(R.xml.more_settings);
		
		// Parsing and then rejoining normalises the stored text, so "015" becomes "15"; a
		// non-numeric value throws NumberFormatException.
		int current = Integer.parseInt(MoreSettings.settings.briefExitPrefs.getString("briefExitDuration", "15"));
		
		Preference pref = a("briefExitDuration");
		MoreSettings.setTimeLimit(""+current, pref);
		pref.setOnPreferenceChangeListener(new BriefExitChangeListener(this, pref));
	}
}
