/* Stand-in for the support library's activity with an action bar (shrunk name v), handed on to android.app.Activity. */
package android.support.v7.a;

import android.app.ActionBar;

public class v extends android.support.v4.app.r {

    /** The action bar, or null when the theme has none. */
    public a h() {
        ActionBar bar = getActionBar();
        return bar == null ? null : new a(bar);
    }
}
