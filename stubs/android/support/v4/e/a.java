/* Stand-in for the support library's preference fragment (shrunk name a), handed on to android.preference.PreferenceFragment. */
package android.support.v4.e;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;

public class a extends PreferenceFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        a(savedInstanceState);
    }

    /** Called on create. */
    public void a(Bundle savedInstanceState) {
    }

    /** Adds the preferences of an XML resource. */
    public void a(int preferencesResId) {
        addPreferencesFromResource(preferencesResId);
    }

    /** Finds a preference by its key. */
    public Preference a(String key) {
        return findPreference(key);
    }
}
