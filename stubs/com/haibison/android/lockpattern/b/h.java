/* Stand-in for the pattern-lock library's display settings (shrunk name h). */
package com.haibison.android.lockpattern.b;

import android.content.Context;

public class h {

    public static final String MAX_RETRIES = "maxRetries";

    /** The number of wrong tries allowed. */
    public static void c(Context context, int maxRetries) {
        context.getSharedPreferences(i.PREFS, Context.MODE_PRIVATE).edit().putInt(MAX_RETRIES, maxRetries).commit();
    }
}
