/* Stand-in for the pattern-lock library's security settings (shrunk name i). */
package com.haibison.android.lockpattern.b;

import android.content.Context;

public class i {

    public static final String PREFS = "lockpattern";
    public static final String AUTO_SAVE = "autoSavePattern";

    /** Whether a recorded pattern is saved. */
    public static void a(Context context, boolean autoSave) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(AUTO_SAVE, autoSave).commit();
    }
}
