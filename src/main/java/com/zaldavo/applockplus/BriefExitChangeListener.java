/*
 * Handles a change to the brief-exit duration preference. A recognised value is written through
 * MoreSettings.setTimeLimit onto the preference captured at construction, and then the guard
 * service is restarted through MoreSettings.settings.
 */
package com.zaldavo.applockplus;

import android.preference.Preference;

class BriefExitChangeListener implements Preference.OnPreferenceChangeListener
{
	final BriefExitSettingsFragment parent;
	final Preference preference;
	
	BriefExitChangeListener(BriefExitSettingsFragment parent, Preference preference)
	{
		this.parent = parent;
		this.preference = preference;
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue)
	{
		// The cast assumes a String. A value other than 15, 30, 1, 5, 10, 20 or -1 leaves the
		// limit unchanged but still restarts the guard. Returning true lets the preference store
		// the new value.
		String current = (String) newValue;

		if (current.equalsIgnoreCase("15"))
			MoreSettings.setTimeLimit("15", this.preference);
		else if (current.equalsIgnoreCase("30"))
			MoreSettings.setTimeLimit("30", this.preference);
		else if (current.equalsIgnoreCase("1"))
			MoreSettings.setTimeLimit("1", this.preference);
		else if (current.equalsIgnoreCase("5"))
			MoreSettings.setTimeLimit("5", this.preference);
		else if (current.equalsIgnoreCase("10"))
			MoreSettings.setTimeLimit("10", this.preference);
		else if (current.equalsIgnoreCase("20"))
			MoreSettings.setTimeLimit("20", this.preference);
		else if (current.equalsIgnoreCase("-1"))
			MoreSettings.setTimeLimit("-1", this.preference);

		MoreSettings.settings.startGuardService(MoreSettings.activity);
		return true;
	}
}
